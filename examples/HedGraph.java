/*
 * Builds a fixed TensorFlow graph from hand-set convolution kernels and writes its serialized
 * GraphDef. Data goes from the input placeholder through a 27-weight mean kernel to one grey
 * channel, then through a two-channel Sobel kernel and an absolute value. A 1x1 kernel then sums
 * the two channels, and a bias add follows, the last two created under the hed/dsn_fuse/conv2d
 * scope so that the output node carries the name the reader looks up.
 */
import org.junit.Test;
import org.tensorflow.Graph;
import org.tensorflow.Operand;
import org.tensorflow.ndarray.Shape;
import org.tensorflow.ndarray.StdArrays;
import org.tensorflow.op.Ops;
import org.tensorflow.op.core.Placeholder;
import org.tensorflow.types.TBool;
import org.tensorflow.types.TFloat32;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Writes src/main/assets/hed_graph.pb, the stand-in for the trained HED edge graph (whose weights
 * are not to be had), with the node names TFScanner uses:
 * hed_input [1,256,256,3] in 0..1 and is_training (fed, unused) in;
 * hed/dsn_fuse/conv2d/BiasAdd [1,256,256,1] out: the input made grey and blurred (a 3x3 mean of all
 * three channels), |gx| + |gy| of its Sobel gradients, less 0.5. TFScanner keeps what is over 0.5
 * (128 of 255): a step in brightness of more than about 0.4, such as a page's border on a table.
 * Run: mvn -q test -Dtest=HedGraph
 */
public class HedGraph {

    @Test
    public void write() throws Exception {
        try (Graph graph = new Graph()) {
            Ops tf = Ops.create(graph);
            Operand<TFloat32> input = tf.withName("hed_input").placeholder(TFloat32.class,
                    Placeholder.shape(Shape.of(1, 256, 256, 3)));
            // Created only so a node of that name exists for the feed; no operation reads it.
            tf.withName("is_training").placeholder(TBool.class, Placeholder.shape(Shape.scalar()));

            // The kernel layout is height, width, in-channels, out-channels: 3x3x3 weights of 1/27
            // each, so a patch where every channel is 0.6 gives exactly 0.6.
            float[][][][] blur = new float[3][3][3][1];
            for (float[][][] row : blur) {
                for (float[][] column : row) {
                    for (float[] channel : column) {
                        Arrays.fill(channel, 1f / 27);
                    }
                }
            }
            // Row y of sobelX weighs the columns -1, 0, 1, which responds to left-right changes in
            // brightness.
            float[][] sobelX = {{-1, 0, 1}, {-2, 0, 2}, {-1, 0, 1}};
            float[][][][] sobel = new float[3][3][1][2];
            for (int y = 0; y < 3; y++) {
                for (int x = 0; x < 3; x++) {
                    sobel[y][x][0][0] = sobelX[y][x];
                    // Output channel 1 takes the transpose, sobelX[x][y], so it responds to
                    // up-down changes; channel 0 is the horizontal gradient and channel 1 the
                    // vertical one.
                    sobel[y][x][0][1] = sobelX[x][y];
                }
            }
            // Nested sub-scopes join into the prefix hed/dsn_fuse/conv2d/, so the names Conv2D and
            // BiasAdd given below become full node names under it.
            Ops fuse = tf.withSubScope("hed").withSubScope("dsn_fuse").withSubScope("conv2d");
            // SAME padding fills outside the frame with zeros, so border pixels average in zeros
            // and can show an edge at the frame's rim.
            Operand<TFloat32> grey = tf.nn.conv2d(input, tf.constant(StdArrays.ndCopyOf(blur)), Arrays.asList(1L, 1L, 1L, 1L), "SAME");
            Operand<TFloat32> gradients = tf.math.abs(tf.nn.conv2d(grey, tf.constant(StdArrays.ndCopyOf(sobel)), Arrays.asList(1L, 1L, 1L, 1L), "SAME"));
            // A 1x1x2x1 kernel of ones adds |gx| and |gy| per pixel, and VALID with a 1x1 kernel
            // keeps the 256x256 size.
            Operand<TFloat32> edges = fuse.withName("Conv2D").nn.conv2d(gradients,
                    tf.constant(StdArrays.ndCopyOf(new float[][][][]{{{{1f}, {1f}}}})), Arrays.asList(1L, 1L, 1L, 1L), "VALID");
            // Subtracts 0.5 from every pixel, so a flat area, whose gradients are 0, comes out at
            // -0.5.
            fuse.withName("BiasAdd").nn.biasAdd(edges, tf.constant(new float[]{-0.5f}));
            // The path is relative, so the run must start in the project root, and an existing
            // file there is overwritten.
            Files.write(Paths.get("src/main/assets/hed_graph.pb"), graph.toGraphDef().toByteArray());
        }
    }
}
