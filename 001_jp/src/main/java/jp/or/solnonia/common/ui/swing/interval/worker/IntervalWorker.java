/*
 * Runs registered Trigger objects on each tick of a Swing Timer. Each tick arrives on the Swing
 * event thread. addListener records each trigger with a ListenerState in listenerStates and
 * publishes a fresh snapshot set in listeners. actionPerformed walks that snapshot and executes
 * every trigger whose state is enabled and which reports itself ready. listenerStates also serves
 * as the lock that guards both swapping and iterating the snapshot. Call order is construct, add
 * triggers, then start; stop discards the timer.
 */
package jp.or.solnonia.common.ui.swing.interval.worker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Timer;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.swing.interval.worker.api.Trigger;
import jp.or.solnonia.common.util.ListenerState;

public final class IntervalWorker implements ActionListener {
    
    /**
     * Checked at the top of every tick; while false, a tick does nothing at all.
     */
    private boolean enabled = true;
    private Timer timer = null;
    private boolean running = false;
    /**
     * Maps each Trigger to its ListenerState, and is also the monitor for reading or replacing the
     * listeners snapshot.
     */
    private ConcurrentHashMap listenerStates = null;
    private int interval = 0;
    /**
     * Copy of the map's keys, replaced after each add. It is null until the first addListener
     * call, and a tick then logs and skips.
     */
    private Set listeners = null;
    
    
    
    private void initTimer(final int interval) {
        this.interval = interval;
        
        // Because the field is cleared here, the check below always creates a new empty map, so
        // earlier registrations are dropped.
        listenerStates = null;
        Logger.log("Initialize Interval Worker.", 1);
        if (timer == null) {
            timer = new Timer(interval, this);
        } else {
            timer.setDelay(interval);
            Logger.log("Multiple call of Initializer.", 1);
        }
        if (listenerStates == null) {
            listenerStates = new ConcurrentHashMap();
        } else {
            listenerStates.clear();
        }
    }

    /**
     * Locks the worker, which keeps it from overlapping a tick, and then the map. A trigger added
     * twice keeps its first ListenerState but gets setWorker called again; ps and as in the log
     * are then equal.
     */
    public final synchronized void addListener(final Trigger listener) {
        
        synchronized (listenerStates) {
            
            final int preSize = listenerStates.size();
            final String triggerName = listener.getName();
            
            listener.setWorker(this);
            listenerStates.putIfAbsent(listener, new ListenerState(listener.getInterval()));
            
            Logger.log("SUCCESS ADDING: " + triggerName
                    + ", ps=" + preSize + ", as=" + listenerStates.size(), 3);
            
            // Assigns a new set instead of mutating the old one, so a snapshot a tick already
            // holds is never changed under it.
            listeners = new HashSet(listenerStates.keySet());
        }
    }

    private Set getListeners() {
        synchronized (listenerStates) {
            final Set list = listeners;
            return list;
        }
    }

    /**
     * Swing Timer delays are in milliseconds, so the default ticks once per second.
     */
    public IntervalWorker() {
        this.initTimer(1000);
    }

    public IntervalWorker(final int interval) {
        this.initTimer(interval);
    }

    public final void start() {
        running = true;
        // stop() clears the timer reference, so start() relies on the worker not having been
        // stopped before.
        timer.start();
    }

    public final void stop() {
        timer.stop();
        
        Logger.log("Stopped.", 1);
        
        running = false;
        timer = null;
        
        Logger.log("Disposed.", 1);
    }


    /**
     * A null element ends the loop with break, so triggers after it are skipped for that tick.
     * Each snapshot element was a map key when the snapshot was built, so the ListenerState lookup
     * finds an entry.
     */
    public final synchronized void actionPerformed(final ActionEvent event) {
        if (enabled) {
            final Set list;
            
            if ((list = this.getListeners()) == null) {
                Logger.log("No Listener found. Skipping...", 3);
                return;
            }
            
            Logger.log("Listeners: " + list.size(), 3);

            synchronized (listenerStates) {
                
                final Iterator i = list.iterator();
                Trigger listener;
                
                while (i.hasNext()) {
                    
                    if ((listener = (Trigger) i.next()) == null) {
                        break;
                    }
                    if (((ListenerState) listenerStates.get(listener)).isEnabled()) {
                        if (listener.isReady()) { 
                            listener.execute();
                        }
                    }
                }
            }
        }
    }
    
}
