/*
 * Plain array arithmetic for geometry. dot, cross, scale, subtract and transpose work element by
 * element on double arrays, multiply takes a row vector times a matrix, and inverse defers to
 * Apache Commons Math. Array lengths are not checked against each other; dot and subtract loop
 * over the first argument's length.
 */
package com.cybezo.cv.tools;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Small vector and matrix helpers; vectors are plain arrays, 3-vectors for dot / cross.
 */
public class Number {

    public static double dot(double[] a, double[] b) {
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += a[i] * b[i];
        }
        return sum;
    }

    public static double[] cross(double[] a, double[] b) {
        // Cross product of two 3-vectors; for example, (1,0,0) × (0,1,0) = (0,0,1).
        return new double[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    public static double[] scale(double[] a, double factor) {
        double[] result = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            result[i] = a[i] * factor;
        }
        return result;
    }

    public static double[] subtract(double[] a, double[] b) {
        double[] result = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            result[i] = a[i] - b[i];
        }
        return result;
    }

    public static double[][] transpose(double[][] m) {
        // Needs at least one row, and every row is taken to have the first row's length.
        double[][] result = new double[m[0].length][m.length];
        for (int i = 0; i < m.length; i++) {
            for (int j = 0; j < m[0].length; j++) {
                result[j][i] = m[i][j];
            }
        }
        return result;
    }

    public static RealMatrix inverse(RealMatrix m) {
        // Commons Math throws for a singular or non-square matrix.
        return MatrixUtils.inverse(m);
    }

    /** The row vector v times the matrix m. */
    public static double[] multiply(double[] v, double[][] m) {
        // Example: v = (1, 2) times rows (3, 4) and (5, 6) gives (1·3 + 2·5, 1·4 + 2·6) = (13,
        // 16).
        double[] result = new double[m[0].length];
        for (int j = 0; j < result.length; j++) {
            for (int i = 0; i < v.length; i++) {
                result[j] += v[i] * m[i][j];
            }
        }
        return result;
    }
}
