/**
 * The groups that the loaders read; id holds the group's id encoded, read as -800980069 * id.
 */
public enum GroupType {

    records(1);

    public final int id;

    GroupType(int id) {
        this.id = id * -1379292525;
    }
}
