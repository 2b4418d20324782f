/*
 * Runs as a winrun4j Windows service that uploads queued files through the database handler while
 * a network is up. The loop sleeps 30 s whenever no network is found or the last upload attempt is
 * less than 60 s old. It ends when shutdownRequest sets the inherited shutdown flag.
 */
package se.alretra.microconf;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.boris.winrun4j.AbstractService;
import org.boris.winrun4j.ServiceException;

import se.alretra.microconf.system.util.database.DataBaseHandler;

public class Service extends AbstractService {
    private static final long SLEEP_INTERVAL = 30000;
    private static final long SEND_INTERVAL = 60000;

    public static void main(String[] args) throws ServiceException {
        new Service().serviceMain(args);
    }

    /**
     * Starts at 0, so the first pass with a network available uploads at once.
     */
    private long lastAttempt = 0;

    public int serviceMain(String[] args) throws ServiceException {
        // Makes this service's class loader the thread's context loader, so code that resolves
        // classes through the context loader finds this service's classes.
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        while (!shutdown) {
            if (!isNetworkAvailable()) {
                try {
                    Thread.sleep(SLEEP_INTERVAL);
                    continue;
                } catch (InterruptedException e) {
                }
            } else if (lastAttempt + SEND_INTERVAL <= System.currentTimeMillis()) {
                DataBaseHandler.getInstance().dequeueFilesToServer("pc service", "3");
                lastAttempt = System.currentTimeMillis();
                continue;
            } else {
                try {
                    Thread.sleep(SLEEP_INTERVAL);
                    continue;
                } catch (InterruptedException e) {
                }
            }
            // Reached only when a sleep is interrupted, which ends the loop, and the service
            // returns 0.
            break;
        }
        return 0;
    }

    public void shutdownRequest() {
        shutdown = true;
    }

    /**
     * True as soon as any interface is up and not loopback; a SocketException, or no such
     * interface, yields false.
     */
    private boolean isNetworkAvailable() {
        try {
            Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements()) {
                NetworkInterface i = (NetworkInterface) e.nextElement();
                if (!i.isLoopback() && i.isUp())
                    return true;
            }
        } catch (SocketException e) {
            return false;
        }

        return false;
    }

}
