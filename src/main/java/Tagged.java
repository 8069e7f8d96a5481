/**
 * Annotation with no elements; without a retention policy, runtime reflection cannot see it.
 */
public @interface Tagged {
}
