package com.obsalio.bbclearningenglish.fcm;

import android.content.Context;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obsalio.bbclearningenglish.cache.ProgramCatalog;
import com.obsalio.bbclearningenglish.prefs.AppPreferences;

import java.io.IOException;

public final class TopicSubscriber {
  /**
   * Each ID maps to a topic through ProgramCatalog.getProgramSlug.
   */
  public static final int[] featureIds = {0, 4, 5, 6, 7, 9, 11, 12, 13, 1};

  public static void subscribeTopics(Context context) {
    FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
    instanceId.b();
    try {
      // keeps the IOException handler reachable
      if (false) {
        throw (IOException) null;
      }
      // subscribe to topics
      FirebaseMessaging gcmPubSub = FirebaseMessaging.getInstance();
      AppPreferences sharedPreferences = AppPreferences.getInstance(context);
      // Every listed ID is either subscribed or unsubscribed, so turning a feature off drops its
      // topic on the next call.
      for (int id : featureIds) {
        if (sharedPreferences.isFollowFeature(id)) {
          gcmPubSub.subscribeToTopic(ProgramCatalog.getProgramSlug(id));
        } else {
          gcmPubSub.unsubscribeFromTopic(ProgramCatalog.getProgramSlug(id));
        }
      }
      // "all" is subscribed whatever the preferences say.
      gcmPubSub.subscribeToTopic("all");
    } catch (IOException e) {
      FirebaseCrash.report(e);
    }
  }
}
