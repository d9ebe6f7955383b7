/*
 * Stand-in for cn.smssdk.EventHandler of Mob's SMS-verification SDK, which no registry serves.
 * The pages call afterEvent(3, -1, {"country", "phone"}) when they are done.
 */
package cn.smssdk;

public abstract class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
