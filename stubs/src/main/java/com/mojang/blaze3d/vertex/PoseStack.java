// Stand-in for Mojang's PoseStack (com.mojang.blaze3d.vertex): a stack of 2-D translate/scale transforms.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    // {translateX, translateY, scaleX, scaleY}; a point p maps to translate + scale * p.
    private final Deque<float[]> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new float[] {0f, 0f, 1f, 1f});
    }

    public void m_85836_() {
        stack.push(stack.peek().clone());
    }

    public void m_85849_() {
        if (stack.size() > 1) stack.pop();
    }

    public void m_252880_(float x, float y, float z) {
        float[] p = stack.peek();
        p[0] += p[2] * x;
        p[1] += p[3] * y;
    }

    public void m_85841_(float sx, float sy, float sz) {
        float[] p = stack.peek();
        p[2] *= sx;
        p[3] *= sy;
    }

    // Host-internal: map a local point to screen coordinates, and the current scale.
    public float mapX(float x) {
        float[] p = stack.peek();
        return p[0] + p[2] * x;
    }

    public float mapY(float y) {
        float[] p = stack.peek();
        return p[1] + p[3] * y;
    }

    public float scale() {
        return stack.peek()[2];
    }
}
