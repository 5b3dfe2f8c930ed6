/*
 * Tracks frequency-cap state per label, mapping each label to CapState objects keyed by
 * sliding-window length, and mirrors changes to CapSettings storage. loadStates fills the map from
 * stored configs. isCapped reports whether any window of a label is exhausted. saveImpressions
 * counts a shown ad against every matching label and persists the new counts. replaceStates swaps
 * a label's windows while keeping the counters of windows that survive. Because the class is
 * itself the HashMap, callers can also read or change entries directly.
 */
package com.elderix.sdk.frequency;

import com.elderix.sdk.util.Logger;
import com.elderix.sdk.model.CapRecord;
import com.elderix.sdk.provider.db.CapSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The outer key is the label and the inner key the configured sliding-window length, so one label
 * can carry several caps at once.
 */
public class CapManager extends HashMap<String, Map<Integer, CapManager.CapState>> {
   private static final long serialVersionUID = 1L;
   /**
    * Storage that every state change is written through to, and that loadStates reads from.
    */
   private CapSettings settings;

   public CapManager(CapSettings settings) {
      this.settings = settings;
   }

   /**
    * slot is compared with millisecond timestamps, so callers pass a time such as now; a label
    * with no states is never capped.
    */
   public boolean isCapped(String label, long slot) {
      Map<Integer, CapState> ms = this.get(label);
      if (ms != null) {
         Iterator entryIterator = ms.entrySet().iterator();

         while (entryIterator.hasNext()) {
            Map.Entry<Integer, CapState> me = (Map.Entry<Integer, CapState>)entryIterator.next();
            if (me.getValue().isCappedAt(slot)) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Records the load time, then builds or extends each label's window map; a later config with
    * the same label and window replaces the earlier state.
    */
   public void loadStates() {
      this.settings.setLastLoadTime(System.currentTimeMillis());

      // Configs that share a label are collected into that label's map, one entry per sliding
      // window.
      for (CapSettings.CapConfig config : this.settings.getConfigs()) {
         Map<Integer, CapState> capStates = this.get(config.label);
         if (capStates == null) {
            capStates = new HashMap<>();
         }
         CapState capState = new CapState(config.label, config.slidingWindow, config.freqCap);
         capState.setImpressions(config.impressions);
         capState.setLastShown(config.lastShown);
         capStates.put(config.slidingWindow, capState);
         this.put(config.label, capStates);
         Logger.info("FreqState label name[%s], sliding window[%s], Freq cap[%s]", new Object[]{config.label, config.slidingWindow, config.freqCap});
      }
   }

   /**
    * Windows present in both maps inherit lastShown and impressions, so a config change does not
    * reset counts. Every new window is saved and stored windows missing from newStates are
    * removed. Only then does newStates replace the old map.
    */
   public void replaceStates(String label, Map<Integer, CapState> newStates) {
      Map<Integer, CapState> oldStates = this.get(label);

      for (Integer w : newStates.keySet()) {
         CapState state = newStates.get(w);
         if (oldStates != null && oldStates.containsKey(state.getSlidingWindow())) {
            state.setLastShown(oldStates.get(state.getSlidingWindow()).getLastShown());
            state.setImpressions(oldStates.get(state.getSlidingWindow()).getImpressions());
         }

         this.settings.saveState(label, w, state.getLastShown(), state.getImpressions(), state.getFreqCap());
      }

      if (oldStates != null) {
         for (Integer w : oldStates.keySet()) {
            if (!newStates.containsKey(w)) {
               this.settings.removeState(label, w);
            }
         }
      }

      this.put(label, newStates);
   }

   /**
    * Attributes without states are skipped; for each matching label, every window is counted and
    * the records are saved as one batch tagged with adid.
    */
   public void saveImpressions(int adid, Set<String> attrs, long slot) {
      for (String attr : attrs) {
         Map<Integer, CapState> ms = this.get(attr);
         if (ms != null) {
            List<CapRecord> records = new ArrayList<>();

            for (CapState freq : ms.values()) {
               long lastShown = freq.getLastShown();
               long window = freq.getWindowMillis();
               // start a new window once the previous one has elapsed
               if (window != 0L && Math.abs(slot - lastShown) > window) {
                  freq.setImpressions(0);
                  freq.setLastShown(slot);
               }

               // incrementImpressions runs while the record is built, so the record holds the
               // updated count.
               records.add(new CapRecord(adid, freq.getSlidingWindow(), freq.getLastShown(), freq.incrementImpressions(), freq.getFreqCap()));
            }

            this.settings.saveRecords(attr, records);
         }
      }
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder("CapManager [\r\n");
      Iterator stateIterator = this.values().iterator();

      while (stateIterator.hasNext()) {
         Map<Integer, CapState> fs = (Map)stateIterator.next();

         for (CapState freq : fs.values()) {
            sb.append("\t").append(freq).append(",\r\n");
         }
      }

      return sb.append("]").toString();
   }

   /**
    * Counter for one label and window: impressions counted since lastShown, which marks the start
    * of the current window.
    */
   public static class CapState {
      private int slidingWindow = 0;
      private int freqCap = 0;
      private int impressions = 0;
      private long lastShown = 0L;
      private long windowMillis = 0L;
      private String label = "";

      /**
       * Creates an unlabeled state, so the window is read in hours.
       */
      public CapState(int slidingWindow, int freqCap) {
         this("", slidingWindow, freqCap);
      }

      public CapState(String label, int slidingWindow, int freqCap) {
         this.label = label;
         this.slidingWindow = slidingWindow;
         this.freqCap = freqCap;
         // unlabeled windows are given in hours, labeled ones in seconds
         if (this.label.isEmpty()) {
            // For example, 2 gives 7,200,000 ms when unlabeled, while a labeled 60 gives 60,000
            // ms.
            this.windowMillis = this.slidingWindow * 3600000L;
         } else {
            this.windowMillis = this.slidingWindow * 1000L;
         }
      }

      public int getSlidingWindow() {
         return this.slidingWindow;
      }

      public int getFreqCap() {
         return this.freqCap;
      }

      public void setImpressions(int imps) {
         this.impressions = imps;
      }

      public int incrementImpressions() {
         this.impressions++;
         return this.impressions;
      }

      public int getImpressions() {
         return this.impressions;
      }

      public long getLastShown() {
         return this.lastShown;
      }

      public void setLastShown(long slot) {
         this.lastShown = slot;
      }

      public long getWindowMillis() {
         return this.windowMillis;
      }

      /**
       * Capped while slot is within the window on either side of lastShown and the cap is reached;
       * a 60,000 ms window, cap 3, 3 impressions, lastShown 10,000 and slot 50,000 give 40,000 <
       * 60,000, so capped. A zero window is never capped.
       */
      public boolean isCappedAt(long slot) {
         return Math.abs(slot - this.lastShown) < this.windowMillis && this.impressions >= this.freqCap;
      }

      @Override
      public String toString() {
         return "{ LB["
            + this.label
            + "]"
            + "SW["
            + this.slidingWindow
            + "]"
            + "SWMS["
            + this.windowMillis
            + "]"
            + "CAP["
            + this.freqCap
            + "]"
            + "FV["
            + this.lastShown
            + "]"
            + "IMP["
            + this.impressions
            + "]"
            + " }";
      }
   }
}
