/*
 * Decides whether an ad may be served, and prepares cover images for its media. isBlocked and
 * isReadyToShow chain small private predicates over an AdModel's counters, targeting and schedule.
 * Label frequency caps are handed to a CapManager. Separate helpers match attribute sets against
 * target groups and build panoramic cover file names. For a video ad without a local cover, a
 * frame is grabbed with MediaMetadataRetriever, written as a JPEG and recorded in the ad's JSON
 * and asset map. All methods are static, and the class keeps no state of its own.
 */
package com.elderix.sdk.frequency;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.DeviceInfoProvider;
import com.elderix.sdk.util.CollectionUtils;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.asset.AssetCollection;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.card.CardType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

public class CapFilter {
   /**
    * A null model counts as unusable, so the public checks that call this treat null as disabled
    * rather than throwing.
    */
   private static boolean isUsable(AdModel model) {
      return model != null ? model.isEnabled() : false;
   }

   /**
    * True while fewer than minIntervalMillis have passed since the model's window start; for
    * example, start 1000, now 5000 and interval 10000 give 4000 < 10000, so the ad is held back.
    */
   private static boolean isWithinWindow(AdModel model, long now, long minIntervalMillis) {
      return now - model.getWindowStart() < minIntervalMillis;
   }

   /**
    * A limit of -1 means unlimited; otherwise the ad stops once its impression count reaches the
    * limit, so a limit of 0 blocks it at once.
    */
   private static boolean isImpressionLimitReached(AdModel model) {
      int imprLimit = model.getImpressionLimit();
      return imprLimit != -1 && model.getImpressionCount() >= imprLimit;
   }

   /**
    * -1 means no quota is tracked; any other value must be positive, so 0 and negative remainders
    * both fail.
    */
   private static boolean hasRemainingQuota(AdModel model) {
      int quotaRemaining = model.getRemaining();
      return quotaRemaining == -1 || quotaRemaining > 0;
   }

   /**
    * Compares the pacing count with total impressions, each plus one so a fresh ad never divides
    * by zero; with 2 pacing and 9 total impressions the ratio is 3/10 = 0.3, which is below a
    * minimum of 0.4 and so blocks the ad.
    */
   private static boolean isBelowPacingThreshold(AdModel model) {
      int winImpCount = model.getPacingCount();
      double minExposureRatio = model.getLabelSet().getMinExposureRatio();
      return (double)(winImpCount + 1) / (model.getImpressionCount() + 1) < minExposureRatio;
   }

   /**
    * Returns on the first label the CapManager reports as capped at now; an empty label list is
    * never capped.
    */
   public static boolean anyLabelCapped(AdModel.LabelSet labels, long now, CapManager capManager) {
      for (String label : labels.getLabels()) {
         if (capManager.isCapped(label, now)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Missing targeting or an expiry of -1 both mean the ad never expires; the expiry instant
    * itself still counts as live.
    */
   private static boolean isExpired(AdModel model, long now) {
      boolean expired = false;
      if (model.getTargeting() != null) {
         long expiryTime = model.getTargeting().getExpiryTime();
         if (expiryTime != -1L && now > expiryTime) {
            expired = true;
         }
      }
      return expired;
   }

   /**
    * Returns true if any rule rejects the ad; the || chain stops at the first hit, so the cheap
    * field checks run before the label loop. model must be non-null because isSuspended is called
    * on it first, and isExcludedByList also blocks a disabled model.
    */
   public static boolean isBlocked(AdModel model, long now, long minIntervalMillis, int connId, boolean windowFilteringEnabled, List<String> blacklistLabels, CapManager capManager) {
      return model.isSuspended()
         || isExpired(model, now)
         || windowFilteringEnabled && isWithinWindow(model, now, minIntervalMillis)
         || isImpressionLimitReached(model)
         || !hasRemainingQuota(model)
         || isBelowPacingThreshold(model)
         || anyLabelCapped(model.getLabelSet(), now, capManager)
         || !isTargetedAt(model, connId)
         || isExcludedByList(model, blacklistLabels);
   }

   /**
    * Same as the full form, with window filtering always on.
    */
   public static boolean isBlocked(AdModel model, long now, long minIntervalMillis, int connId, List<String> blacklistLabels, CapManager capManager) {
      boolean windowFilteringEnabled = true;
      return isBlocked(model, now, minIntervalMillis, connId, windowFilteringEnabled, blacklistLabels, capManager);
   }

   /**
    * A disabled or null model counts as excluded and an ad with an empty label is never excluded;
    * otherwise blacklistLabels must be non-null for the contains lookup.
    */
   public static boolean isExcludedByList(AdModel model, List<String> blacklistLabels) {
      if (!isUsable(model)) {
         return true;
      } else if (CollectionUtils.isEmpty(model.getLabel())) {
         return false;
      } else {
         boolean excluded = blacklistLabels.contains(model.getLabel());
         return excluded;
      }
   }

   /**
    * Needs both the weekly day and hour slot from isActiveAt and now inside the half-open range
    * from getActiveFrom to getActiveUntil.
    */
   public static boolean isInActiveSchedule(AdModel model, long now) {
      if (!isUsable(model)) {
         return false;
      } else {
         float timeInHours;
         int dayOfWeek;
         // When not all day, the GMT clock is moved by the targeting offset in hours; for example,
         // Sunday 01:00 with offset -3 gives -2, which wraps to 22 on day -1 and then to Saturday,
         // day 6.
         if (!model.getTargeting().isAllDay()) {
            float timeOffset = model.getTargeting().getTimeOffset();
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            c.setTimeInMillis(now);
            // Calendar gives days 1 to 7 with Sunday as 1 in every locale, so subtracting 1 makes
            // Sunday 0.
            dayOfWeek = c.get(7) - 1;
            // Minutes become a fraction of an hour, so 14:30 gives 14.5; the later int cast drops
            // it back to 14.
            timeInHours = c.get(11) + c.get(12) / 60.0F;
            timeInHours += timeOffset;
            // shift the day when the offset crosses midnight
            if (timeInHours < 0.0F) {
               dayOfWeek--;
               timeInHours += 24.0F;
            } else if (timeInHours >= 24.0F) {
               dayOfWeek++;
               timeInHours -= 24.0F;
            }

            if (dayOfWeek < 0) {
               dayOfWeek += 7;
            } else if (dayOfWeek > 7) {
               dayOfWeek -= 7;
            }
         } else {
            // All-day ads read the hour and weekday from Date in the device's default time zone,
            // with no offset applied; Date.getDay also counts Sunday as 0.
            Date date = new Date(now);
            timeInHours = date.getHours();
            dayOfWeek = date.getDay();
         }

         if (!model.isActiveAt(dayOfWeek, (int)timeInHours)) {
            return false;
         } else {
            return model.getActiveFrom() <= now && model.getActiveUntil() > now;
         }
      }
   }

   /**
    * A non-null include set decides alone, even if an exclude set exists. With no include set the
    * ad targets every id except excluded ones, and with neither set it targets every id. Disabled
    * or null models are never targeted.
    */
   public static boolean isTargetedAt(AdModel model, int connId) {
      if (!isUsable(model)) {
         return false;
      } else {
         Set<Integer> ins = model.getTargeting().getIncludedTargets();
         Set<Integer> exs = model.getTargeting().getExcludedTargets();
         if (ins != null) {
            return ins.contains(connId);
         } else {
            return exs != null ? !exs.contains(connId) : true;
         }
      }
   }

   /**
    * Each group is an AND of attributes and the groups are ORed, so groups [a,b] and [c] match
    * attrs {c} through the second group; having no groups at all, or an empty group, matches
    * anything.
    */
   public static boolean matchesAnyGroup(AdModel.TargetGroups tgs, Set<String> attrs) {
      if (tgs.getGroups().length == 0) {
         return true;
      } else {
         for (AdModel.TargetGroups.TargetGroup tg : tgs.getGroups()) {
            boolean m = true;
            Iterator groupIter = tg.iterator();

            while (groupIter.hasNext()) {
               String attr = (String)groupIter.next();
               if (!attrs.contains(attr)) {
                  m = false;
                  break;
               }
            }

            if (m) {
               return true;
            }
         }

         boolean anyMatched = false;
         return anyMatched;
      }
   }

   /**
    * Lists, in the set's iteration order, each attribute that appears in at least one target
    * group, so attrs {a,b,c} with groups holding a and c give "[a,c]". Returns "[]" when none
    * match and null when there are no groups or no attributes.
    */
   public static String formatMatchedLabels(AdModel ad, Set<String> adAttrs) {
      AdModel.TargetGroups tgs = ad.getTargetGroups();
      if (tgs.getGroups().length != 0 && adAttrs.size() > 0) {
         AdModel.TargetGroups.TargetGroup[] groups = tgs.getGroups();
         StringBuilder sb = new StringBuilder("[");
         Iterator attrIterator = adAttrs.iterator();

         while (attrIterator.hasNext()) {
            String s = (String)attrIterator.next();
            AdModel.TargetGroups.TargetGroup[] groupArray = groups;
            int groupCount = groups.length;

            for (int index = 0; index < groupCount; index++) {
               AdModel.TargetGroups.TargetGroup group = groupArray[index];
               if (group.indexOf(s) != -1) {
                  sb.append(s).append(",");
                  break;
               }
            }
         }

         // Drops the trailing comma, but only if at least one attribute was appended after the
         // opening bracket.
         if (sb.length() > 1) {
            sb.setLength(sb.length() - 1);
         }

         return sb.append("]").toString();
      } else {
         return null;
      }
   }

   /**
    * Unlike isBlocked, this also requires the READY state, but it skips expiry, the interval
    * window, label caps and the blacklist.
    */
   public static boolean isReadyToShow(AdModel ad, int connId) {
      return !isUsable(ad)
         ? false
         : ad.getState() == AdModel.AdState.READY
            && !ad.isSuspended()
            && !isImpressionLimitReached(ad)
            && hasRemainingQuota(ad)
            && !isBelowPacingThreshold(ad)
            && isTargetedAt(ad, connId);
   }

   /**
    * Only video ads can lack a cover; a remote cover counts as present, while a local one must
    * exist as a file under the device storage path.
    */
   public static boolean isVideoCoverMissing(Context context, AssetCollection assets) {
      if (assets != null && assets.has(AssetKey.VIDEO)) {
         if (!assets.has(AssetKey.COVER)) {
            Logger.debug("video no cover ");
            return true;
         } else {
            ImageAsset coverImage = (ImageAsset)assets.getAsset(AssetKey.COVER);
            if (!coverImage.isRemote()) {
               String imagePath = DeviceInfoProvider.getInstance(context).getStoragePath()
                  + coverImage.getFileName();
               File f = new File(imagePath);
               Logger.debug("video has cover " + imagePath);
               if (f == null || !f.exists()) {
                  Logger.debug("video has cover but no file");
                  return true;
               }
            }

            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Only panoramic image cards get cover names; other card types return null.
    */
   public static String buildCoverFileName(AdModel ad, boolean perspectiveShot) {
      if (ad.getCardType() != CardType.CARD_IMAGE_PANORAMIC) {
         return null;
      } else {
         String assetPrefix = perspectiveShot ? "coverp" : "cover";
         int windowPrefixLen = perspectiveShot ? 2 : 3;
         ImageAsset sourceImage = (ImageAsset)ad.getAsset(AssetKey.IMAGE1);
         String sourceFileName = sourceImage.getFileName();
         // Takes the first 2 (perspective) or 3 characters of IMAGE1's base name, so that base
         // name must be at least that long or substring throws.
         String myPrefix = CollectionUtils.getFileBaseName(sourceFileName).substring(0, windowPrefixLen) + assetPrefix;
         // Uses the preferred id unless it is -1 and keeps its last five digits; for example, id
         // 1234567 with base name abcdef, extension png and perspectiveShot true gives
         // 34567_abcoverp.png.
         String adId = String.valueOf(ad.getPreferredId() == -1 ? ad.getId() : ad.getPreferredId());
         adId = adId.substring(Math.max(0, adId.length() - 5));
         String ext = CollectionUtils.getExtension(sourceFileName);
         return String.format("%s_%s%s", adId, myPrefix, ext.equals("") ? "" : "." + ext);
      }
   }

   /**
    * Marks both the perspective and the plain cover name for a panoramic ad; other ads add
    * nothing.
    */
   public static void registerCoverNames(AdModel ad, Map<String, Boolean> coverFiles) {
      if (ad.getCardType() == CardType.CARD_IMAGE_PANORAMIC) {
         coverFiles.put(buildCoverFileName(ad, true), Boolean.valueOf(true));
         coverFiles.put(buildCoverFileName(ad, false), Boolean.valueOf(true));
      }
   }

   /**
    * Returns true when a cover is already usable or has just been made, and false on any failure;
    * several failure paths delete the video file itself. Any Throwable is logged and turned into
    * false, and the finally block closes the stream, recycles the bitmap and releases the
    * retriever.
    */
   public static boolean generateVideoCover(Context context, AdModel ad, long timeMillis) throws IOException {
      MediaMetadataRetriever mmr = null;
      FileOutputStream out = null;
      Bitmap bmp = null;
      try {
         if (!isVideoCoverMissing(context, ad.getAssets())) {
            return true;
         }

         VideoAsset video = (VideoAsset)ad.getAsset(AssetKey.VIDEO);
         String storagePath = DeviceInfoProvider.getInstance(context).getStoragePath();
         String videoFileName = video.getFileName();
         String videoFile = storagePath + videoFileName;
         // The cover takes the video name up to its first dot, so clip.v2.mp4 yields clip.jpg.
         String coverFileName = videoFileName.split("\\.")[0];
         File f = new File(videoFile);
         if (!f.exists()) {
            return false;
         }

         // files under 50 KB are treated as broken downloads
         if (f.length() < 51200L) {
            f.delete();
            Logger.debug("delete " + videoFile);
            return false;
         }

         mmr = new MediaMetadataRetriever();
         mmr.setDataSource(videoFile);
         // Reads the duration as text; an empty or zero value deletes the video below, while a
         // non-numeric one throws in parseLong and ends in false through the catch.
         String duration = mmr.extractMetadata(9);
         Logger.debug("get duration = " + duration);
         if (!CollectionUtils.isEmpty(duration) && Long.parseLong(duration) != 0L) {
            // Any negative time falls back to 100 ms; getFrameAtTime takes microseconds, hence the
            // factor of 1000.
            if (timeMillis <= -1L) {
               timeMillis = 100L;
            }

            bmp = mmr.getFrameAtTime(1000L * timeMillis, 2);
            // A video from which no frame can be taken is deleted.
            if (bmp == null) {
               Logger.debug("can not retrieve bitmap " + videoFile);
               f.delete();
               return false;
            }

            f = new File(storagePath, coverFileName + ".jpg");
            // An existing JPEG is kept, but the size recorded below still comes from the new
            // frame.
            if (!f.exists()) {
               out = new FileOutputStream(f);
               bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
               out.flush();
            }

            int width = bmp.getWidth();
            int height = bmp.getHeight();
            // The ad's JSON "assets" object is edited in place so the stored video size matches
            // the frame; getJSONObject throws if "assets" or "video" is absent, which ends in
            // false.
            JSONObject data = ad.getJson().getJSONObject("assets");
            if (width != video.getWidth() || height != video.getHeight()) {
               video.setWidth(width);
               video.setHeight(height);
               JSONObject dataVideo = data.getJSONObject("video");
               dataVideo.put("width", width);
               dataVideo.put("height", height);
            }

            JSONObject dataCover = new JSONObject();
            dataCover.put("type", "IMAGE");
            dataCover.put("width", width);
            dataCover.put("height", height);
            dataCover.put("size", -1);
            dataCover.put("updated_time", 0L);
            dataCover.put("url", "file://" + f.getAbsolutePath());
            data.put("cover", dataCover);
            ImageAsset cover = ImageAsset.create(ad.getPreferredId(), "cover", dataCover);
            ad.setAsset(AssetKey.COVER, cover);
            return true;
         }

         // Reached when the duration is empty or zero, so the video is deleted and no cover is
         // made.
         f.delete();
         Logger.debug("delete " + videoFile);
         return false;
      } catch (Throwable t) {
         Logger.error(t);
         return false;
      } finally {
         if (out != null) {
            try {
               out.close();
            } catch (IOException e) {
               Logger.error(e);
            }
         }

         if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
         }

         if (mmr != null) {
            mmr.release();
         }
      }
   }
}
