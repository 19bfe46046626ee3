package androidx.camera.core.impl;

/**
 * Stand-in for CameraX's capture result (not served): the 3A states a frame was taken with;
 * k() auto-focus, h() auto-exposure, d() auto-white-balance.
 */
public final class w_2 {

    public final s_2 afState;
    public final q_2 aeState;
    public final u_2 awbState;

    public w_2(s_2 afState, q_2 aeState, u_2 awbState) {
        this.afState = afState;
        this.aeState = aeState;
        this.awbState = awbState;
    }

    public s_2 k() {
        return afState;
    }

    public q_2 h() {
        return aeState;
    }

    public u_2 d() {
        return awbState;
    }
}
