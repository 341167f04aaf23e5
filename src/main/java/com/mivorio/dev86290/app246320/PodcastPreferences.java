/*
 * Builds the settings screen from an XML resource, and reads the stored play mode back as a
 * PlayMode.
 */
package com.mivorio.dev86290.app246320;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The podcast settings screen: whether remote episodes are streamed or downloaded first.
 * The choice is kept in the default shared preferences under "play_mode".
 */
public class PodcastPreferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.podcast_preferences_title);
        addPreferencesFromResource(R.xml.podcast_preferences);
    }

    public static PlayMode getPlayMode(Context context) {
        // A missing value means STREAM; a stored string that matches no PlayMode name makes
        // valueOf throw.
        String mode = PreferenceManager.getDefaultSharedPreferences(context).getString("play_mode", PlayMode.STREAM.name());
        return PlayMode.valueOf(mode);
    }
}
