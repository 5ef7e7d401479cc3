/*
 * Builds a full-screen textured quad for the fixed-function GL10 pipeline and draws it. The
 * constructor fills three native-order direct buffers from one interleaved table. setVertices and
 * setTexCoords then overwrite single entries in place. draw rewinds every buffer and hands all
 * three to GL, so the setters can be called between frames without rebuilding anything.
 */
package com.baidu.cyberplayer.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

class ScreenQuad {
    private FloatBuffer vertices;
    private FloatBuffer texCoords = null;
    private ShortBuffer indices = null;

    public ScreenQuad() {
        // Sizes are in bytes: 48 holds 12 floats (4 vertices × x, y, z), 32 holds 8 floats (4 × u,
        // v) and 8 holds 4 shorts. Native byte order is needed because GL reads these buffers
        // directly.
        ByteBuffer verticesByteBuffer = ByteBuffer.allocateDirect(48);
        verticesByteBuffer.order(ByteOrder.nativeOrder());
        this.vertices = verticesByteBuffer.asFloatBuffer();
        ByteBuffer texCoordsByteBuffer = ByteBuffer.allocateDirect(32);
        texCoordsByteBuffer.order(ByteOrder.nativeOrder());
        this.texCoords = texCoordsByteBuffer.asFloatBuffer();
        ByteBuffer indicesByteBuffer = ByteBuffer.allocateDirect(8);
        indicesByteBuffer.order(ByteOrder.nativeOrder());
        this.indices = indicesByteBuffer.asShortBuffer();
        // Four vertices, each laid out as x, y, z, u, v
        float[] verData = {-1.0f, -1.0f, 0.0f, 0.0f, 1.0f, 1.0f, -1.0f, 0.0f, 1.0f, 1.0f, -1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 0.0f};
        // Splits the interleaved table: offsets 0–2 of each 5-float row go to vertices and offsets
        // 3–4 go to texCoords. For example, row 1 gives position (1, -1, 0) and texture coordinate
        // (1, 1).
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                this.vertices.put(verData[(i * 5) + j]);
            }
        }
        for (int i = 0; i < 4; i++) {
            for (int j = 3; j < 5; j++) {
                this.texCoords.put(verData[(i * 5) + j]);
            }
        }
        for (int j = 0; j < 4; j++) {
            this.indices.put((short) j);
        }
        // Each put moved the position to the end of the data, so rewinding to 0 is required or GL
        // would start reading past it.
        this.vertices.position(0);
        this.texCoords.position(0);
        this.indices.position(0);
    }

    /**
     * Replaces only the entries that started at 1.0, so the four texture coordinates become (0,y),
     * (x,y), (0,0), (x,0) and the quad samples u in [0,x] and v in [0,y]. For example, (0.5, 0.75)
     * samples half of u and three quarters of v. Absolute puts leave the position alone, but it is
     * rewound anyway.
     */
    public void setTexCoords(float x, float y) {
        this.texCoords.put(1, y);
        this.texCoords.put(3, y);
        this.texCoords.put(2, x);
        this.texCoords.put(6, x);
        this.texCoords.position(0);
    }

    /**
     * Vertex i starts at float 3i, so the corners become (-x,-y), (x,-y), (-x,y), (x,y) while z
     * stays 0. For example, (0.5, 1) gives a quad half as wide as the initial one, centred on the
     * origin.
     */
    public void setVertices(float x, float y) {
        this.vertices.position(0);
        this.vertices.put(0, -x);
        this.vertices.put(1, -y);
        this.vertices.put(3, x);
        this.vertices.put(4, -y);
        this.vertices.put(6, -x);
        this.vertices.put(7, y);
        this.vertices.put(9, x);
        this.vertices.put(10, y);
        this.vertices.position(0);
    }

    public void draw(GL10 gl) {
        gl.glColor4f(0.0f, 1.0f, 1.0f, 1.0f);
        gl.glFrontFace(2305);
        // GL reads from each buffer's current position, so all three are rewound again here. The
        // four indices 0–3 pick the vertices in table order.
        this.vertices.position(0);
        this.texCoords.position(0);
        this.indices.position(0);
        gl.glVertexPointer(3, 5126, 0, this.vertices);
        gl.glEnable(3553);
        gl.glTexCoordPointer(2, 5126, 0, this.texCoords);
        gl.glDrawElements(5, 4, 5123, this.indices);
    }
}
