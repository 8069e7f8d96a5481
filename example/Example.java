import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

/**
 * A caller's code: runs each job of the library once on input it makes in a temporary folder.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        File dir = Files.createTempDirectory("cache").toFile();
        CacheWriter store = new CacheWriter(0, new DataFile(new File(dir, "main.idx")), new DataFile(new File(dir, "main.dat")), 100000);

        // Store two records and read them back through the asset load worker
        store.writeGuarded(1, "first record".getBytes(), 12, -1750864122);
        AssetLoadWorker worker = new AssetLoadWorker();
        worker.requestQueue.addLast(new FileRequest(0, store, 2, "second record".getBytes()));
        worker.requestQueue.addLast(new FileRequest(1, store, 1, null));
        worker.requestQueue.addLast(new FileRequest(1, store, 2, null));
        while (!worker.requestQueue.isEmpty()) {
            worker.run();
        }
        for (FileRequest request : worker.completedQueue) {
            System.out.println("record " + request.key + ": " + new String(request.data));
        }

        // Store a records group and load it
        byte[] group = {2, 0, 1, 0, 2, 3, 4, 0, 5, 42, 0, 0, 8, 0, 9, 10, 65, 11, 0};
        store.writeRecord(-800980069 * GroupType.records.id, group, group.length);
        RecordLoader loader = new RecordLoader();
        loader.readPrimary(new ArchiveReader(store));
        // The loader keeps its fields multiplied by a constant; the inverse gives the plain value back
        System.out.println("records group: value " + loader.value * 185111653 + ", level " + loader.level * 536911453);

        // Inflate a gzip block
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
            out.write("inflated text".getBytes());
        }
        byte[] inflated = new byte[13];
        new GzipInflater().inflateGzip(new Binding(gzipped.toByteArray()), inflated);
        System.out.println("gzip: " + new String(inflated));

        // Read link records: keys 1 and 2, then 3 and 4, then a merge of 1 and 3
        ByteBuffer links = ByteBuffer.allocate(39);
        for (int[] link : new int[][] {{0, 1, 2}, {0, 3, 4}, {1, 1, 3}}) {
            links.put((byte) link[0]).putInt(link[1]).order(ByteOrder.LITTLE_ENDIAN).putInt(link[2]).putInt(0).order(ByteOrder.BIG_ENDIAN);
        }
        EntryLinker linker = new EntryLinker(10);
        linker.readLinks(new Binding(links.array()), 39);
        LinkEntry entry = BaseConfig.findEntry(linker, new EntityKey(1, 10), 0);
        System.out.println("links: key 3 finds key 1's entry: " + (entry == BaseConfig.findEntry(linker, new EntityKey(3, 10), 0))
                + ", key 4 finds " + BaseConfig.findEntry(linker, new EntityKey(4, 10), 0));

        // Download a file
        File download = new File(dir, "download.txt");
        Files.write(download.toPath(), "downloaded bytes".getBytes());
        DownloadQueue queue = new DownloadQueue();
        DownloadTask task = queue.enqueueUrl(download.toURI().toURL());
        while (!task.done) {
            Thread.sleep(10);
        }
        System.out.println("download: " + new String(task.data));
        queue.shutdown();
    }
}
