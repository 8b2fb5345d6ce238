/*
 * Brings the device's Firebase topic subscriptions in line with the features the user follows. For
 * each listed feature id, it subscribes to or unsubscribes from the topic named by that program's
 * slug, then always subscribes to the shared "all" topic.
 */
package com.obsalio.bbclearningenglish.fcm;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obsalio.bbclearningenglish.cache.ProgramCatalog;
import com.obsalio.bbclearningenglish.prefs.AppPreferences;

public final class TopicSubscriber {
  /**
   * The ids are not contiguous; each one is turned into a topic name through
   * ProgramCatalog.getProgramSlug.
   */
  public static final int[] featureIds = {0, 4, 5, 6, 7, 9, 11, 12, 13, 1};

  public static void subscribeTopics(Context context) {
    // The returned token is discarded.
    FirebaseInstanceId.getInstance().getToken();
    // subscribe to topics
    FirebaseMessaging messaging = FirebaseMessaging.getInstance();
    AppPreferences appPreferences = AppPreferences.getInstance(context);
    // Unfollowed features are unsubscribed explicitly, so calling this again after preference
    // changes resyncs every listed topic.
    for (int id : featureIds) {
      if (appPreferences.isFollowFeature(id)) {
        messaging.subscribeToTopic(ProgramCatalog.getProgramSlug(id));
      } else {
        messaging.unsubscribeFromTopic(ProgramCatalog.getProgramSlug(id));
      }
    }
    messaging.subscribeToTopic("all");
  }
}
