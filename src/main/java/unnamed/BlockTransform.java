package unnamed;

/**
 * A transform over one block. Each implementation overrides the one step it names; the others do
 * nothing.
 */
interface BlockTransform {
    default void process(byte[] input, byte[] output) {
    }

    default void transformBlock(byte[] input, byte[] output) {
    }

    default void transform(byte[] input, byte[] output) {
    }

    default void permute(byte[] input, byte[] output) {
    }
}
