/*
 * Holds an integer state, starting at 1, in an AtomicInteger so that sets and checks made from
 * different threads see the latest value. setState accepts any number and checks no transitions.
 */
package briroro;

import java.util.concurrent.atomic.AtomicInteger;

public final class StateMachine {

    public AtomicInteger state;

    public StateMachine() {
        state = new AtomicInteger(1);
    }

    public final void setState(final int state) {
        this.state.set(state);
    }

    public final boolean isStateTwo() {
        return state.get() == 2;
    }

    public final boolean isStateFive() {
        return state.get() == 5;
    }

    /**
     * True for 3, 4, 5 or any higher value.
     */
    public final boolean isAtLeastStateThree() {
        return state.get() >= 3;
    }

    public final boolean isStateFour() {
        return state.get() == 4;
    }
}
