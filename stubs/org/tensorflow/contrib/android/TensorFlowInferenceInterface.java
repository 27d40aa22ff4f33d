// Stand-in for TensorFlow's Android runtime (org.tensorflow:tensorflow-android, whose native
// libraries are Android-only): imports a frozen graph from the app's assets and runs it by handing
// on to the TensorFlow Java runtime (org.tensorflow:tensorflow-core-api). Members the project calls
// only: feed the inputs, run, then fetch the outputs of that run.
package org.tensorflow.contrib.android;

import android.content.res.AssetManager;

import org.tensorflow.Graph;
import org.tensorflow.Result;
import org.tensorflow.Session;
import org.tensorflow.Tensor;
import org.tensorflow.ndarray.Shape;
import org.tensorflow.ndarray.buffer.DataBuffers;
import org.tensorflow.proto.GraphDef;
import org.tensorflow.types.TBool;
import org.tensorflow.types.TFloat32;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TensorFlowInferenceInterface {
    private final Graph graph = new Graph();
    private final Session session;
    private final Map<String, Tensor> feeds = new LinkedHashMap<>();
    private List<String> fetchNames;
    private Result result;

    public TensorFlowInferenceInterface(AssetManager assetManager, String model) {
        // The name is opened only as an asset, as given, whereas the library strips an
        // android_asset URI prefix and, without that prefix, falls back to a file path.
        try (InputStream in = assetManager.open(model)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            graph.importGraphDef(GraphDef.parseFrom(bytes.toByteArray()));
        } catch (IOException e) {
            graph.close();
            throw new RuntimeException("Failed to load model from '" + model + "'", e);
        }
        session = new Session(graph);
    }

    public void feed(String inputName, float[] src, long... dims) {
        putFeed(inputName, TFloat32.tensorOf(Shape.of(dims), DataBuffers.of(src, true, false)));
    }

    public void feed(String inputName, boolean[] src, long... dims) {
        putFeed(inputName, TBool.tensorOf(Shape.of(dims), DataBuffers.of(src, true, false)));
    }

    private void putFeed(String inputName, Tensor tensor) {
        // Feeding a name again closes and replaces the earlier tensor here, whereas the library
        // appends every feed to its list.
        Tensor replaced = feeds.put(inputName, tensor);
        if (replaced != null) {
            replaced.close();
        }
    }

    /** Runs the graph on the inputs fed since the last run, keeping the named outputs for fetch. */
    public void run(String[] outputNames) {
        closeResult();
        Session.Runner runner = session.runner();
        for (Map.Entry<String, Tensor> feed : feeds.entrySet()) {
            runner.feed(feed.getKey(), feed.getValue());
        }
        for (String outputName : outputNames) {
            runner.fetch(outputName);
        }
        try {
            result = runner.run();
            fetchNames = Arrays.asList(outputNames);
        } finally {
            for (Tensor tensor : feeds.values()) {
                tensor.close();
            }
            feeds.clear();
        }
    }

    public void fetch(String outputName, float[] dst) {
        ((TFloat32) result.get(fetchNames.indexOf(outputName))).copyTo(DataBuffers.of(dst, false, false));
    }

    public void close() {
        closeResult();
        session.close();
        graph.close();
    }

    private void closeResult() {
        if (result != null) {
            result.close();
            result = null;
        }
    }
}
