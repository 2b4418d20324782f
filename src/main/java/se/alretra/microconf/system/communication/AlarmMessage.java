/*
 * Turns an Alarm into an "A:" text line sent with no ack, zero retries, a 3000 ms timeout and no
 * checksum. Because isAck and isNack are always false, replies never change its status.
 */
package se.alretra.microconf.system.communication;

import se.alretra.microconf.system.model.Alarm;

public class AlarmMessage extends AbstractMessage {

    private final Alarm alarm;

    public AlarmMessage(Alarm alarm) {
        super(false, 0, 3000, false);
        this.alarm = alarm;
    }

    @Override
    public boolean isAck(String data) {
        return false;
    }

    @Override
    public boolean isNack(String data) {
        return false;
    }

    @Override
    public String getData() {
        // Example: index 3, counter 5, latest 100, active, first 40 gives "A:3=5;100;1;40".
        String s = String.format("A:%d=%d;%d;%d;%d",
                alarm.index,
                alarm.counter,
                alarm.latestOccurrence,
                alarm.active ? 1 : 0,
                alarm.firstOccurrence);
        return s;
    }
}
