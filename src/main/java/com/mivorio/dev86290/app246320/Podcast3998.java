/*
 * Drives a podcast episode list screen that binds to an audio playback service and an audio cache
 * service in onStart and releases them in onStop, registering four broadcast receivers over the
 * same span. Button clicks, list clicks, context menu and options menu choices become service
 * intents or direct calls on whichever bound service is present. The playlist comes from one of
 * two places: when Playlist.isExpandable it is loaded or expanded by a playlist manager service
 * that works on a saved JSON file and reports back by broadcast; otherwise it is built at once
 * from bundled assets. Track info flows through dialog 3, a progress dialog that starts a metadata
 * task, and then DIALOG_TRACK_INFO, which shows values kept in fields. List scroll, track info and
 * refresh flags survive recreation through the saved Bundle and the activity's private
 * preferences.
 */
package com.mivorio.dev86290.app246320;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * The activity registers itself as the click listener for the transport buttons and mode
 * indicators in onCreate, so onClick dispatches purely on the clicked view's id.
 */
public class Podcast3998 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Package-visible dialog id for the track info dialog; onCreateDialog builds it once and
     * onPrepareDialog refills it each time it is shown, while ids 0 and 3 are written as literals
     * in both switches.
     */
    static final int DIALOG_TRACK_INFO = 2;

    /**
     * Group ids for context menu items. onCreateContextMenu puts the adapter position in the item
     * id and one of these in the group id, and onContextItemSelected switches on the group, so
     * every value here must stay distinct.
     */
    private static final int CONTEXT_RINGTONES = 1;
    private static final int CONTEXT_NOTIFICATION = 2;
    private static final int CONTEXT_ALARM = 3;
    private static final int CONTEXT_SHARE = 4;
    private static final int CONTEXT_TRACK_INFO = 6;
    private static final int CONTEXT_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_DOWNLOAD_ONLY = 12;
    private static final int CONTEXT_STOP_DOWNLOAD = 13;
    private static final int CONTEXT_STREAM = 14;
    private static final int CONTEXT_PLAY_LOCAL = 15;
    private static final int CONTEXT_CONTROL_PAUSE = 16;
    private static final int CONTEXT_CONTROL_STOP = 17;
    private static final int CONTEXT_CONTROL_REWIND = 18;
    private static final int CONTEXT_DELETE_DOWNLOAD = 19;

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate; GETTING_TRACK_INFO
     * holds the AudioItem parcelable of a track info request that had not finished when the state
     * was saved.
     */
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATUS_TEXT = "StatusText";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Kept as fields so the same connection object handed to bindService is the one handed to
     * unbindService in onStop; Android matches bindings by connection instance.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
    private ServiceConnection audioCacheConnection = new CacheServiceConnection(this);
    /**
     * Timer whose handler, runnable, delay and running fields are driven directly by
     * updateProgressBar and stopProgressTimer; it is posted only while this activity's playlist is
     * loaded in the service and paused.
     */
    private ProgressTimer updateHelper = new ProgressTimer(new BlinkTask(this));

    /**
     * Cancelled with interruption and cleared in onStop so no result arrives for a stopped screen.
     */
    CacheCheckTask cacheLoadTask;

    //UI objects
    SeekBar seekBar;
    /**
     * Looked up lazily by setCurrentTime and forced visible again by stopProgressTimer.
     */
    TextView timeCurrentView;
    /**
     * Set from the restored Bundle and by onSaveInstanceState, then applied and cleared once in
     * onResume, so it is used at most once per restore.
     */
    private Parcelable savedListState;

    //Actionbar stuff
    private MenuItem refreshMenuItem;
    /**
     * True when showRefreshing ran before refreshMenuItem existed; onCreateOptionsMenu replays the
     * spinner and showRefreshing or hideRefreshing clear it.
     */
    private boolean refreshPending;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; set when the
     * playlist is expandable and saved across recreation.
     */
    private boolean needRefreshAction;

    /**
     * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
     */
    private boolean retainingConfig;

    //Track info dialog
    AudioItem pendingTrack;
    /**
     * Typed as TrackInfoTask but holds a StreamInfoTask, MetadataExtractTask or MetadataLoadTask;
     * onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Read in onCreate and onSaveInstanceState; while true, onPrepareDialog fills the dialog and
     * onSaveInstanceState records the dialog's scroll offset.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    /**
     * Track info values shown by onPrepareDialog; they are written into the Bundle on every save,
     * so a recreated activity can refill the dialog without running the task again.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;

    /**
     * Posted on the seek bar one second ahead by updateProgressBar while audio plays; removed
     * before each repost and in onStop so only one update loop runs.
     */
    Runnable progressUpdater = new ProgressUpdater(this);
    
    //Playlist
    Playlist playlist;
    /**
     * When true the playlist comes from the playlist manager service and onStop asks that service
     * to save it.
     */
    private boolean playlistExpandable;
    /**
     * Package-visible; not assigned in this class.
     */
    CacheStore playlistSource;
    /**
     * -1 means not yet resolved; onCreate fills it from UiHelper once and onStart reapplies it to
     * the action bar.
     */
    int themeId = -1;
    
    //Services
    private PlayMode playMode = PlayMode.STREAM;
    /**
     * Assigned and cleared outside this class except for onDestroy, which drops it; every use here
     * checks it for null because calls can arrive before the binding completes.
     */
    AudioService audioService;
    private Toast toast = null;
    /**
     * Each service has a bound flag and a binding flag: the binding flag goes true just before
     * bindService so a second onStart or playTrack does not bind again while the first request is
     * pending, and onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    AudioCacheService audioCacheService;
    boolean cacheServiceBound = false;
    private boolean cacheServiceBinding = false;
    /**
     * While these three are false, the ringtone, notification and alarm groups are ignored in
     * onContextItemSelected; onCreateContextMenu never adds them.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    /**
     * Controls the per-track share entry in the context menu and whether it is handled.
     */
    private boolean shareMenuEnabled = true;
    /**
     * While false, onCreateOptionsMenu removes the share action item instead of wiring a
     * ShareActionProvider.
     */
    private boolean shareAvailable = false;
    /**
     * Added to an adapter position to get a playlist index in the context menu, selection and list
     * click handlers; with an offset of 2, row 3 maps to track 5, and with 0 the two are equal.
     */
    private int listOffset;

    //Receivers
    private PodcastAudioCacheServiceReceiver cacheReceiver;
    private PodcastAudioServiceReceiver audioServiceReceiver;
    private PodcastSetRingtoneReceiver ringtoneReceiver;
    private PodcastPlaylistManagerReceiver playlistReceiver;

    //Properties to support UI
    private TextView trackTitleView;
    private ImageView albumArtView;
    private String statusText;

    boolean showTimeOnNextBlink = false;

    /**
     * Created with the activity on the UI thread; onPrepareDialog posts toasts and error runnables
     * through it so they run after the current dialog callback returns.
     */
    private final Handler handler = new Handler();

    @Override
    public void onBackPressed() {
        // Notifies AppLifecycle before super, because the default back handling finishes the
        // activity.
        AppLifecycle.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View src) {
        // A null source is ignored; each id below acts only on what is available, so missing
        // services or playlists fall back or show a toast instead of failing.
        if (src != null) {
            int id = src.getId();
            if (id == R.id.play) {
                // Play hands this screen's playlist to the service first, so the service plays
                // this list even if it held another one; the start index is the playlist's current
                // index, or 0 when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction());
                    // The explicit package keeps the action intent inside this app.
                    intent.setPackage(getPackageName());
                    int startTrack = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev86290.app246320.extra.TRACK_INDEX", startTrack);
                    intent.putExtra("com.mivorio.dev86290.app246320.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    Analytics.trackEvent("Podcast", "Play", "Podcast3998");
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction()).setPackage(getPackageName()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
                }
            }
            else if (id == R.id.prev) {
                // When the service holds this same list the service moves to the previous track;
                // otherwise only the local cursor moves and the list is redrawn so the highlighted
                // row follows it.
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction()).setPackage(getPackageName()));
                }
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter updater = (BaseAdapter) getListAdapter();
                    if (updater != null) {
                        updater.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                // Mirrors previous: the service advances when it owns this list, otherwise the
                // playlist advances with a MANUAL reason and the list is redrawn.
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction()).setPackage(getPackageName()));
                }
                else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter updater = (BaseAdapter) getListAdapter();
                    if (updater != null) {
                        updater.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                ShuffleMode newMode = (getPlayOrder() == ShuffleMode.SEQUENTIAL) ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL;
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
                // step; with no playlist the cycle starts from OFF, so the first tap selects
                // ONE_TRACK.
                RepeatMode currMode = (playlist != null) ? playlist.repeatMode : RepeatMode.OFF;
                switch (currMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, "Repeat is off.");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int fileIndex = item.getItemId();
        if (fileIndex != -1) {
            // Re-adds listOffset so the index matches the fileIndex computed when the menu was
            // built.
            fileIndex += listOffset;
            switch (item.getGroupId()) {
                // The three ringtone groups act only while their enabled flag is true; setRingtone
                // then checks storage and the track.
                case CONTEXT_RINGTONES:
                    if (ringtoneMenuEnabled) {
                        setRingtone(fileIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case CONTEXT_NOTIFICATION:
                    if (notificationMenuEnabled) {
                        setRingtone(fileIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case CONTEXT_ALARM:
                    if (alarmMenuEnabled) {
                        setRingtone(fileIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Only remote tracks that are not live streams can be downloaded. A bound cache
                // service is called directly; otherwise an explicit intent starts the cache
                // service with the URL and AUTOPLAY true, so the request is not lost while
                // unbound.
                case CONTEXT_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(fileIndex);
                        if (track != null && track.isRemote() && !track.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                // The last argument differs from CONTEXT_DOWNLOAD_ONLY in the same
                                // way the AUTOPLAY extra does in the fallback intents.
                                audioCacheService.download(track.getUrl(), false, true);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev86290.app246320.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", track.getUrl());
                                intent.putExtra("com.mivorio.dev86290.app246320.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Podcast", "Play", "Podcast3998");
                        }
                    }
                    break;
                // Same path as download and play, with AUTOPLAY false and false as the last
                // argument.
                case CONTEXT_DOWNLOAD_ONLY:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(fileIndex);
                        if (track != null && track.isRemote() && !track.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.getUrl(), false, false);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev86290.app246320.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", track.getUrl());
                                intent.putExtra("com.mivorio.dev86290.app246320.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; there is no fallback intent, so
                // nothing happens while it is unbound.
                case CONTEXT_STOP_DOWNLOAD:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem track = playlist.getItem(fileIndex);
                        if (track != null) {
                            audioCacheService.cancelDownload(track.getUrl());
                        }
                    }
                    break;
                // Streaming and playing a local copy both go through playTrack, which also passes
                // any stored resume position to the service.
                case CONTEXT_STREAM:
                    playTrack(fileIndex);
                    Analytics.trackEvent("Podcast", "Play", "Podcast3998");
                    break;
                case CONTEXT_PLAY_LOCAL:
                    playTrack(fileIndex);
                    Analytics.trackEvent("Podcast", "Play", "Podcast3998");
                    break;
                // Pause, stop and rewind act only when the service holds this same list and the
                // chosen row is its current track, so the menu of another row cannot control the
                // track that is playing.
                case CONTEXT_CONTROL_PAUSE:
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = playlist.isSameList(audioService.getPlaylist())
                                && playlist.isCurrentTrack(fileIndex);
                        if (isCurrent) {
                            // The playlist is pushed and the action is flagged as user initiated
                            // before the intent is sent.
                            audioService.updatePlaylist();
                            audioService.setUserInitiated(true);
                            startService(new Intent(audioService.getPauseAction()).setPackage(getPackageName()));
                        }
                    }
                    break;
                case CONTEXT_CONTROL_STOP:
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = playlist.isSameList(audioService.getPlaylist())
                                && playlist.isCurrentTrack(fileIndex);
                        if (isCurrent) {
                            audioService.updatePlaylist();
                            audioService.setUserInitiated(true);
                            startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
                        }
                    }
                    break;
                // For the current track, rewinding seeks the player to 0 and also resets the
                // stored resume position; for any other row only the stored position is reset to
                // 0, which playTrack later sends as SEEK_TO 0. The list is redrawn in both cases.
                case CONTEXT_CONTROL_REWIND:
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = playlist.isSameList(audioService.getPlaylist())
                                && playlist.isCurrentTrack(fileIndex);
                        if (isCurrent) {
                            audioService.updatePlaylist();
                            audioService.setUserInitiated(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getTrackUrl(fileIndex), 0);
                            }
                            BaseAdapter updater = (BaseAdapter) getListAdapter();
                            if (updater != null) {
                                updater.notifyDataSetChanged();
                            }
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getTrackUrl(fileIndex), 0);
                            BaseAdapter updater = (BaseAdapter) getListAdapter();
                            if (updater != null) {
                                updater.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file through the bound service, or with an explicit DELETE
                // intent to the cache service when it is unbound.
                case CONTEXT_DELETE_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(fileIndex);
                        if (track != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(track.getUrl());
                            }
                            else {
                                Intent delIntent = new Intent("com.mivorio.dev86290.app246320.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                                delIntent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", track.getUrl());
                                startService(delIntent);
                            }
                        }
                    }
                    break;
                // Shares text from describeItem; when that is empty (no title and no URL) it falls
                // back to the listening_to string plus the activity title. A missing playlist or
                // item shows a toast and no chooser.
                case CONTEXT_SHARE:
                    if (shareMenuEnabled) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem currTrack = playlist.getItem(fileIndex);
                            if (currTrack != null) {
                                String text = describeItem(currTrack);
                                if (text.length() == 0) {
                                    String title = UiHelper.getActivityTitle(this, themeId);
                                    text = getString(R.string.listening_to) + " " + title;
                                }
                                sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                // Stores the track as pendingTrack and shows dialog 3; onPrepareDialog for that
                // dialog starts the task that fetches the info.
                case CONTEXT_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(fileIndex);
                        if (track != null) {
                            track.getSource().isLiveStream();
                            pendingTrack = track;
                            showDialog(3);
                        }
                    }
                    break;
                default:
                    // Unknown groups return super's result directly, bypassing the handled = true
                    // below.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.audio_list);
        // Only buttons present in the layout get the listener; a layout without one of these ids
        // is skipped instead of failing.
        for (int id : new int[] { R.id.play, R.id.pause, R.id.stop, R.id.prev, R.id.next,
                R.id.indicator_shuffle_box, R.id.indicator_repeat_box }) {
            View button = findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
        Analytics.init(this);

        // The theme is resolved once; a later onCreate on the same instance keeps the stored id.
        if (themeId == -1) {
            themeId = UiHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setHomeEnabled(actionBar, false);
            UiHelper.applyTheme(actionBar, themeId);
        }

        final String playlistFile = "Podcast3998_playlist.json";
        boolean showingOrPendingTrack = false;
        
        ListView trackList = getListView();
        // Long presses on list rows open the context menu built in onCreateContextMenu.
        registerForContextMenu(trackList);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        // A restored pendingTrack means a track info request was still open when the state was
        // saved; it sets showingOrPendingTrack, which below suppresses the full-age playlist load.
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean(SHOWING_TRACK_INFO);
            pendingTrack = icicle.getParcelable(GETTING_TRACK_INFO);
            if (pendingTrack != null) {
                showingOrPendingTrack = true;
            }
            trackInfoTitle = icicle.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = icicle.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = icicle.getString(TRACK_INFO_ARTIST);
            trackInfoYear = icicle.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = icicle.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = icicle.getString(TRACK_INFO_DESCRIPTION);
            // Defaults to 0 when onSaveInstanceState did not write the key because the dialog was
            // not showing.
            trackInfoScrollY = icicle.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = icicle.getString(STATUS_TEXT);
            if (statusText != null) {
                // Restored status text is shown at once and also stored again by showTrackTitle.
                showTrackTitle(statusText);
            }
            refreshPending = icicle.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = icicle.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = icicle.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        boolean expandPlaylist = false;
        // Runs only when the playlist manager is not already loading. The expandable case sends a
        // LOAD request for the JSON file and lets the playlist arrive by broadcast to
        // playlistReceiver; the other case builds the list here.
        if (!Podcast3998_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this);
            if (playlistExpandable) {
                // MAX_AGE_MILLISECS is one day (86,400,000 ms) on a plain start and 0 while the
                // track info dialog is showing or a request is pending.
                long maxAge = DateUtils.DAY_IN_MILLIS;
                expandPlaylist = !showingTrackInfo && !showingOrPendingTrack;
                if (!expandPlaylist) {
                    maxAge = 0L;
                }
                
                // Keeps the refresh item in the options menu for expandable playlists.
                needRefreshAction = true;
                Intent intent = new Intent("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.action.LOAD", null, this, Podcast3998_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.FILENAME", playlistFile);
                intent.putExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent);
            }
            else {
                // Built from the bundled asset path with manual loading and repeat off, then
                // attached to the list at once with the saved scroll position.
                playlist = new PlaylistExpander(this)
                    .setAssetPath("Podcast3998/podcast_playlist_246320_86290_3998")
                    .setContext(this)
                    .setLoadMode(PlaylistLoadMode.MANUAL)
                    .setShuffleMode(getPlayOrder())
                    .setRepeatMode(RepeatMode.OFF)
                    .setEpisodeActivity("com.mivorio.dev86290.app246320.Podcast3998_Episode")
                    .build();

                restoreListState(trackList);
            }
        }
        else {
            // A load is already running. On a fresh start the flags are recomputed; after
            // recreation the restored values stand. The spinner is requested if the manager is
            // expanding, and shows once the menu exists.
            if (icicle == null) {
                playlistExpandable = Playlist.isExpandable(this);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast3998_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }
        
        // Makes the volume keys change the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The content layout is cast to LinearLayout, so that id must be a LinearLayout in the
        // layout.
        AppLifecycle.attach(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityTracker.register(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int fileIndex = info.position + listOffset;
        if (playlist != null && playlist.hasTrack(fileIndex)) {
            AudioItem track = playlist.getItem(fileIndex);
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null) {
                // First branch covers tracks playable without downloading: a null track, a
                // non-remote or local file, or a remote file already ready in the cache. Cache
                // items are offered only while the cache service is bound.
                if (track == null || !track.isRemote() || track.isLocalFile() || audioCacheService.isReady(track.getUrl())) {
                    boolean isCurrent = audioService != null && playlist.isSameList(audioService.getPlaylist())
                            && playlist.isCurrentTrack(fileIndex);
                    final PlaybackState state = playlist.getPlaybackState();
                    // Play is offered unless this row is the service's current track and already
                    // playing.
                    if (!isCurrent || state != PlaybackState.Playing) {
                        menu.add(CONTEXT_PLAY_LOCAL, info.position, 0, R.string.podcast_context_menu_play);
                    }
                    
                    if (isCurrent) {
                        // For the current track: pause while playing or preparing, stop in any
                        // state but Stopped, rewind once the position is past 0.
                        if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                            menu.add(CONTEXT_CONTROL_PAUSE, info.position, 0, R.string.podcast_context_menu_pause); //Pause if playing or preparing
                        }
                        if (state != PlaybackState.Stopped) {
                            menu.add(CONTEXT_CONTROL_STOP, info.position, 0, R.string.podcast_context_menu_stop); //Stop if anything but Stopped
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(CONTEXT_CONTROL_REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getInt(track.getUrl()) > 0) {
                        menu.add(CONTEXT_CONTROL_REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
                    }
                    if (track != null && audioCacheService.isReady(track.getUrl())) {
                        menu.add(CONTEXT_DELETE_DOWNLOAD, info.position, 0, R.string.podcast_context_menu_delete);
                    }
                }
                else {
                    // Second branch covers remote tracks not yet ready in the cache; the items
                    // depend on the cache entry status.
                    String url = track.getUrl();
                    boolean canDownload = false;
                    CacheStatus status;
                    if (audioCacheService != null) {
                        status = audioCacheService.getEntry(url);
                        // Downloading is offered unless the entry is queued, downloading,
                        // downloaded or playing; download and play is also hidden while streaming.
                        // A STREAMING entry therefore shows Download only, while DOWNLOADING shows
                        // neither.
                        canDownload = status != CacheStatus.QUEUED
                                && status != CacheStatus.DOWNLOADING
                                && status != CacheStatus.DOWNLOADED
                                && status != CacheStatus.PLAYING;
                    }
                    if (canDownload) {
                        if (audioCacheService.getEntry(track.getUrl()) != CacheStatus.STREAMING) {
                            menu.add(CONTEXT_DOWNLOAD_AND_PLAY, info.position, 0, R.string.podcast_context_menu_download_and_play);
                        }
                        menu.add(CONTEXT_DOWNLOAD_ONLY, info.position, 0, R.string.podcast_context_menu_download);
                    }

                    url = track.getUrl();
                    boolean isDownloading = false;
                    if (audioCacheService != null) {
                        // A running download gets a cancel item, so a DOWNLOADING entry shows
                        // cancel and no download or stream items.
                        isDownloading = audioCacheService.getEntry(url) == CacheStatus.DOWNLOADING;
                    }
                    if (isDownloading) {
                        menu.add(CONTEXT_STOP_DOWNLOAD, info.position, 0, R.string.podcast_context_menu_cancel_download);
                    }

                    url = track.getUrl();
                    boolean canStream = false;
                    if (audioCacheService != null) {
                        status = audioCacheService.getEntry(url);
                        // Streaming is offered unless the entry is streaming, downloading,
                        // downloaded or playing.
                        canStream = status != CacheStatus.STREAMING
                                && status != CacheStatus.DOWNLOADING
                                && status != CacheStatus.DOWNLOADED
                                && status != CacheStatus.PLAYING;
                    }
                    if (canStream) {
                        menu.add(CONTEXT_STREAM, info.position, 0, R.string.podcast_context_menu_stream);
                    }

                    // For the service's current track, pause appears while playing and stop while
                    // playing or paused, with rewind when the position is past 0; other rows get
                    // rewind only from a stored resume position.
                    boolean isCurrent = audioService != null && playlist.isSameList(audioService.getPlaylist())
                            && playlist.isCurrentTrack(fileIndex);
                    if (isCurrent && audioService.isPlaying()) {
                        menu.add(CONTEXT_CONTROL_PAUSE, info.position, 0, R.string.podcast_context_menu_pause);
                    }
                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(CONTEXT_CONTROL_STOP, info.position, 0, R.string.podcast_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(CONTEXT_CONTROL_REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getInt(track.getUrl()) > 0) {
                        menu.add(CONTEXT_CONTROL_REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
                    }
                }
            }

            // Track info and, while enabled, share are added for every row that holds a track.
            menu.add(CONTEXT_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            if (shareMenuEnabled) {
                menu.add(CONTEXT_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        switch (id) {
            case 0:
                // Dialog 0 is built and later prepared entirely by DialogFactory.
                dlg = DialogFactory.createDialog(this);
                break;
            case DIALOG_TRACK_INFO: {
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its rows and scroll view.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dlg = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(R.string.ok, new DismissOnClick(this))
                        .setOnCancelListener(new DismissOnCancel(this))
                        .create();
            }
            break;
            case 3: {
                // Indeterminate progress dialog shown while the track info task runs; cancelling
                // it goes to CacheCancelListener.
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new CacheCancelListener(this));
                dlg = dialog;
            }
            break;
            default:
                dlg = super.onCreateDialog(id);
        }

        return dlg;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // The share provider gets an intent built when the menu is created, so it reflects the
        // playback state at that moment.
        if (shareAvailable) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(buildShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // UiHelper adds its common items after this menu's own items; onOptionsItemSelected passes
        // them back to UiHelper.handleCommonItem.
        UiHelper.addCommonMenuItems(inflater, menu);

        if (needRefreshAction) {
            // Holding the refresh item lets showRefreshing set its progress action view; a spinner
            // requested before the menu existed is replayed here.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshing();
            }
        }
        else {
            // Clearing the field keeps showRefreshing from touching a removed item; it records
            // refreshPending instead.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels a running track info task and drops the pending track so no callback acts on a
        // destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrack = null;

        audioService = null;
        if (albumArtView != null) {
            // Clears the album art drawables and background before dropping the view.
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Opens the episode screen for the tapped track, passing the playlist index and the whole
        // playlist; CLEAR_TOP reuses an existing episode activity in the task. Negative indices
        // from a negative offset are skipped.
        int fileIndex = position + listOffset;
        if (fileIndex >= 0) {
            Intent intent = new Intent(this, Podcast3998_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", fileIndex);
            intent.putExtra("PLAYLIST", playlist);
            startActivity(intent);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first because expansion replaces the list, and
                // restoreListState reads that saved position back.
                saveListState();
                expandPlaylist();
                Analytics.trackEvent("Podcast", "Refresh", "Podcast3998");
                Analytics.logEvent("Podcast", "Refresh", null);
                handled = true;
                break;
            case R.id.shuffle_mode_on: {
                ShuffleMode newMode = ShuffleMode.SHUFFLE;
                handled = false;
            }
            break;
            case R.id.shuffle_mode_off: {
                ShuffleMode newMode = ShuffleMode.SEQUENTIAL;
                handled = false;
            }
            break;
            case R.id.repeat_mode_off:
                // Repeat menu items need a playlist and show no toast, since setRepeatMode skips
                // an empty message.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                boolean gotCurrentTrack = false;
                // Opens the episode screen only when the service holds this same list and it has a
                // current track; otherwise a toast says none is available. onPrepareOptionsMenu
                // uses the same test to hide the item.
                if (playlist != null && audioService != null) {
                    boolean isCurrent = playlist.isSameList(audioService.getPlaylist());
                    final int trackIndex = playlist.getCurrentIndex();
                    if (isCurrent && trackIndex != -1) {
                        gotCurrentTrack = true;
                        Intent intent = new Intent(this, Podcast3998_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackIndex);
                        intent.putExtra("PLAYLIST", playlist);
                        startActivity(intent);
                    }
                }
                if (!gotCurrentTrack) {
                    Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            case R.id.stop:
                // Sends stop even when the service plays another list; the item counts as handled
                // either way.
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
                }
                handled = true;
                break;
            case R.id.preferences:
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                handled = true;
                break;
            default:
                handled = false;
        }

        if (!handled) {
            handled = UiHelper.handleCommonItem(this, item);
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    protected void onPause() {
        // Saving the scroll position on every pause keeps it in preferences even if no Bundle is
        // saved.
        super.onPause();
        saveListState();
        AppLifecycle.pause();
        AppLifecycle.suspend();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 0:
                DialogFactory.prepareDialog(dialog);
                break;
            case DIALOG_TRACK_INFO:
                // Each optional field has a heading, a divider line and a text view; all three are
                // shown when the value is non-empty and hidden otherwise, so a reused dialog never
                // keeps rows from the previous track. The title falls back to no_title.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView trackText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (trackText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            trackText.setText(trackInfoTitle);
                        }
                        else {
                            trackText.setText(getString(R.string.no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after the dialog's views are laid
                            // out.
                            ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                sv.post(new ScrollRunnable(this, sv));
                            }
                        }
                    }
                    else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // Picks the task by source: live streams use StreamInfoTask on the URL, bundled assets
            // use MetadataExtractTask on an asset file descriptor, and other tracks use
            // MetadataLoadTask on the URL.
            case 3:
                if (pendingTrack != null) {
                    AudioItem track = pendingTrack;
                    if (track.getSource().isLiveStream()) {
                        StreamInfoCallback callback = new StreamInfoCallback(this, track);
                        pendingTrack = track;
                        trackInfoTask = new StreamInfoTask(callback);
                        ((StreamInfoTask) trackInfoTask).execute(track.getUrl()); 
                    }
                    else {
                        MetadataCallback callback = new MetadataCallback(this, track);
                        pendingTrack = track;
                        if (track.isAsset()) {
                            trackInfoTask = new MetadataExtractTask(callback);
                            try {
                                String trackUrl = track.getUrl();
                                String assets = playlist.getAssetFolder();
                                // Asset URLs are relative to the playlist's asset folder; with
                                // folder "pod" and URL "a.mp3" the opened path is "pod/a.mp3", and
                                // with an empty folder the URL is used as is.
                                if (assets != null && !"".equals(assets)) {
                                    trackUrl = assets + "/" + trackUrl;
                                }
                                ((MetadataExtractTask) trackInfoTask).execute(getAssets().openFd(trackUrl));
                            }
                            catch (IOException e) {
                                // When the asset cannot be opened the task and pending track are
                                // cleared and an error runnable is posted instead of starting a
                                // task.
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrack = null;
                                if (handler != null) {
                                    handler.post(new ShowTrackErrorInfo(this, track));
                                }
                            }
                        }
                        else {
                            trackInfoTask = new MetadataLoadTask(callback);
                            ((MetadataLoadTask) trackInfoTask).execute(track.getUrl());
                        }
                    }
                }
                else {
                    // With no pending track, a failure toast is posted and the event is logged.
                    if (handler != null) {
                        handler.post(new TrackInfoFailedToast(this));
                    }
                    Analytics.logEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoTrack = menu.findItem(R.id.goto_current_track);
        if (gotoTrack != null) {
            boolean trackAvailable = false;
            if (playlist != null && audioService != null) {
                boolean isCurrent = playlist.isSameList(audioService.getPlaylist());
                final int trackIndex = playlist.getCurrentIndex();
                if (isCurrent && trackIndex != -1) {
                    trackAvailable = true;
                }
            }
            gotoTrack.setVisible(trackAvailable);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // The list state is applied in onResume rather than here, after onCreate has had the
        // chance to attach the adapter.
        savedListState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            ListView trackList = getListView();
            // Applied once and cleared, so a later resume keeps the current scroll.
            trackList.onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        AppLifecycle.resume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the list position plus everything needed to rebuild the track info dialog and
        // refresh spinner after recreation.
        super.onSaveInstanceState(outState);

        ListView trackList = getListView();
        savedListState = trackList.onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (pendingTrack != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingTrack);
        }
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The dialog's scroll offset is read only while it is showing; otherwise the key is not
        // written and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshPending);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLifecycle.start();

        UiHelper.applyTheme(getSupportActionBar(), themeId);

        playMode = PodcastPreferences.getPlayMode(this);

        startAudioService();

        // The cache service is bound with an explicit START intent; the binding flag stops a
        // second bind before the connection reports back.
        if (!cacheServiceBound && !cacheServiceBinding) {
            Intent cacheIntent = new Intent("com.mivorio.dev86290.app246320.AudioCache.action.START", null, this, AudioCacheService.class);
            cacheServiceBinding = true;
            bindService(cacheIntent, audioCacheConnection, BIND_AUTO_CREATE);
        }

        // Cache broadcasts cover download, status, delete, load, cancel and error events for
        // cached files.
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app246320.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new PodcastAudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }

        // Playback broadcasts report state, now-playing text, position, track changes and errors.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app246320.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev86290.app246320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev86290.app246320.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev86290.app246320.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev86290.app246320.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new PodcastAudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app246320.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev86290.app246320.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new PodcastSetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Playlist manager broadcasts report load, save, expand and error results; this is how
        // LOAD and EXPAND requests from onCreate and expandPlaylist come back.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PodcastPlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        Analytics.startSession(this, "Podcast");
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // An expandable playlist is saved on every stop unless the manager is already saving.
        if (playlistExpandable && !Podcast3998_PlaylistManager.isSaving(this)) {
          savePlaylist();
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // The adapter loses its cache store before the cache service is unbound, so it stops
        // querying a service about to be released.
        PodcastListAdapter adapter = (PodcastListAdapter) getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(null);
        }

        if (cacheServiceBound) {
            unbindService(audioCacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        // Pending one-second updates and the blink timer are stopped, and seekBar is dropped;
        // updateProgressBar looks it up again.
        if (seekBar != null) {
            seekBar.removeCallbacks(progressUpdater);
        }
        stopProgressTimer();
        seekBar = null;

        // Clears the spinner and any pending spinner request.
        hideRefreshing();
        AppLifecycle.stop();
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Builds share text: the listening_to string, the title, an optional parenthesised artist,
     * album and date, then the URL. With title "Ep 1", artist "A" and a date, it gives
     * listening_to, "Ep 1 (A, " plus the abbreviated date, ") " and the URL. Without a title it is
     * listening_to plus the URL, and with neither it is empty.
     */
    private String describeItem(AudioItem item) {
        String text = "";
        if (item != null) {
            String name = item.getTitle();
            if (name != null && name.length() > 0) {
                text = getString(R.string.listening_to) + " " + name;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String date = item.getDate();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                // Only the parts present are joined with ", ", so no empty slot or stray comma
                // appears; the date is parsed by DateParser and formatted as an abbreviated date.
                if (hasArtist || hasAlbum || hasDate) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasDate) {
                            String formatted = DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            text += ", " + formatted;
                        }
                    }
                    else if (hasAlbum) {
                        text += album;
                        if (hasDate) {
                            String formatted = DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            text += ", " + formatted;
                        }
                    }
                    else if (hasDate) {
                        String formatted = DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        text += formatted;
                    }
                    text += ")";
                }
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUrl();
            }
            else {
                name = item.getUrl();
                if (name != null && name.length() > 0) {
                    text = getString(R.string.listening_to) + " " + item.getUrl();
                }
            }
        }

        return text;
    }

    // Looks the seek bar up and follows the service: the position once a second while playing,
    // the current time blinking while paused, and the now-playing text.
    final void updateProgressBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            // Removing the pending updater first means repeated calls never stack several
            // one-second loops.
            seekBar.removeCallbacks(progressUpdater);
            // Values come from the service only when it holds this list and is prepared; otherwise
            // the bar and time reset to 0 and "0:00".
            if (isPlaylistPlaying() && audioService.isPrepared()) {
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                seekBar.setProgress(position);
                setCurrentTime(TimeFormat.formatTime(position));
                showTrackTitle(audioService.getNowPlayingText());
                // The next update is scheduled only while audio plays, so a paused or stopped
                // player leaves the bar still.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
            else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }
            // While this list is paused the blink timer is posted once; the running flag prevents
            // a second post, and any other state stops it.
            if (isPlaylistPlaying() && audioService.isPaused()) {
                if (!updateHelper.running) {
                    updateHelper.handler.postDelayed(updateHelper.runnable, updateHelper.delay);
                    updateHelper.running = true;
                }
            }
            else {
                stopProgressTimer();
            }
        }
    }

    private void stopProgressTimer() {
        // Removes the pending runnable, marks the timer stopped and forces the current time
        // visible again.
        updateHelper.handler.removeCallbacks(updateHelper.runnable);
        updateHelper.running = false;
        if (timeCurrentView != null) {
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    final void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * True when the service holds this same playlist, whether or not audio is actually playing.
     */
    final boolean isPlaylistPlaying() {
        boolean playing = false;
        if (audioService != null && playlist != null) {
            playing = playlist.isSameList(audioService.getPlaylist());
        }

        return playing;
    }

    private void setRingtone(int index, int ringtoneType) {
        // Requires mounted external storage; live streams are refused. Otherwise
        // SetRingtoneService receives the track, the asset folder and the ringtone type, and its
        // result comes back through ringtoneReceiver.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String error = null;
            if (playlist != null) {
                AudioItem track = null;
                if (playlist.hasTrack(index)) {
                    track = playlist.getItem(index);
                }
                if (track != null) {
                    if (!track.getSource().isLiveStream()) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev86290.app246320.SetRingtoneService.AUDIO_ITEM", track);
                        intent.putExtra("com.mivorio.dev86290.app246320.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
                        intent.putExtra("com.mivorio.dev86290.app246320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                    else {
                        error = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType));
                    }
                }
                else {
                    error = getString(R.string.error_could_not_get_selected_item);
                }
            }
            else {
                error = getString(R.string.error_no_attached_playlist);
            }

            if (error != null) {
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            }
        }
        else {
            String error = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType));
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display string for error messages; any other value
     * throws, and the callers here pass only the three supported types.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String name = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return name;
    }

    /**
     * Attaches a new adapter on first use, otherwise swaps in the current playlist and cache
     * store, then scrolls to the position saved by saveListState; with no saved values it starts
     * at row 0 with offset 0.
     */
    void restoreListState(ListView trackList) {
        if (trackList != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PodcastListAdapter(this, playlist, audioCacheService));
            }
            else {
                PodcastListAdapter adapter = (PodcastListAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        adapter.setCacheStore(audioCacheService);
                    }
                }
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int y = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, y);
            }
        }
    }

    // Hands the new playlist to the audio service, keeping the service's current track selected
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isDebugEnabled();
                // When the service's list no longer matches the screen's playlist, the service's
                // current track is found in newPlaylist. A service list that is not the same list
                // as newPlaylist ends the method without touching the service.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSameList(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if the item there still equals the service's
                    // current item; otherwise it is found by item, then by URL. If the service is
                    // at 4 but its current item now sits at 6 in newPlaylist, indexOf gives 6 and
                    // 6 becomes current.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUrl(current.getUrl());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.hasTrack(index)) {
                        newPlaylist.setCurrentTrack(index);
                    }
                }
                // Copies the service's playback state so the new list shows the same state as the
                // player.
                newPlaylist.setPlaybackState(audioService.getPlaybackState());
            }
            // The service then takes the new list, is told whether the cache service is bound, and
            // the progress bar is refreshed from it.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
            audioService.setUseCache(cacheServiceBound);
            updateProgressBar();
        }
    }

    /**
     * True only when the cache service is bound, the URL is non-empty and a file exists at the
     * cache path for that URL.
     */
    boolean isFileDownloaded(String url) {
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getPath(url)).exists();
    }

    /**
     * Supplies the shuffle mode given to PlaylistExpander in onCreate and expandPlaylist, and the
     * one compared in onClick.
     */
    final ShuffleMode getPlayOrder() {
        ShuffleMode playOrder = ShuffleMode.SEQUENTIAL;

        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getShuffleMode();
            }
            else if (audioService != null) {
                playOrder = audioService.getShuffleMode();
            }
            else {
                playOrder = ShuffleMode.SEQUENTIAL;
            }
        }

        return playOrder;
    }

    void showTrackTitle(String text) {
        // The text is stored before the view lookup so onSaveInstanceState keeps it even when the
        // view is missing. onStop and playTrack clear the cached view, and the next call looks it
        // up again.
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private void playTrack(int index) {
        if (playlist != null) {
            // The playlist cursor moves to the chosen index before the service receives the list,
            // so the service and the list show the same current track.
            playlist.setCurrentTrack(index);
        }

        final AudioItem track = (AudioItem) getListAdapter().getItem(index);
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setUserInitiated(true);
            
            Intent intent = new Intent(audioService.getPlayAction());
            intent.setPackage(getPackageName());
            intent.putExtra("com.mivorio.dev86290.app246320.extra.TRACK_INDEX", index);
            
            // Any stored resume position of 0 or more is sent as SEEK_TO, so a track rewound to 0
            // restarts from the beginning.
            if (audioCacheService != null) {
            	int resumePos = audioCacheService.getInt(track.getUrl());
            	if (resumePos >= 0) {
            		intent.putExtra("com.mivorio.dev86290.app246320.extra.SEEK_TO", resumePos);
            	}
            }
            startService(intent);
            trackTitleView = null;
            // When the service is not yet bound, the play intent is also used to bind so the
            // activity gets a reference to the service.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist and stores its name under REPEAT_MODE in a
     * separately named preferences file. One toast is reused so rapid taps replace its text
     * instead of queueing toasts; a null or empty message shows nothing.
     */
    private void setRepeatMode(RepeatMode newMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev86290.app246320.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    /**
     * Builds a fresh list from the bundled assets and sends it, with the resource ids of the track
     * file, title, description and type arrays, to the playlist manager for expansion and saving
     * into the same JSON file that onCreate loads. The spinner then runs until hideRefreshing is
     * called.
     */
    final void expandPlaylist() {
        final String playlistFile = "Podcast3998_playlist.json";
        Intent intent = new Intent("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.action.EXPAND", null, this, Podcast3998_PlaylistManager.class);
        Playlist startList = new PlaylistExpander(this)
            .setAssetPath("Podcast3998/podcast_playlist_246320_86290_3998")
            .setLoadMode(PlaylistLoadMode.MANUAL)
            .setShuffleMode(getPlayOrder())
            .setRepeatMode(RepeatMode.OFF)
            .setEpisodeActivity("com.mivorio.dev86290.app246320.Podcast3998_Episode")
            .build();
        if (startList != null) {
            intent.putExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.PLAYLIST", startList);
            intent.putExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3998_track_files);
            intent.putExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3998_track_titles);
            intent.putExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3998_track_descriptions);
            intent.putExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3998_track_types);
            intent.putExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.FILENAME", playlistFile);
            intent.putExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshing();
        }
        else {
            // If no list could be built, a toast is shown and the current list is reattached at
            // its saved position.
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            restoreListState(getListView());
        }
    }

    private void showRefreshing() {
        // Before the options menu exists there is no item to decorate, so the request is recorded
        // in refreshPending and replayed by onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        }
        else {
            refreshPending = true;
        }
    }

    final void hideRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * Text source in priority order: an active service's now-playing text (skipping the no_track
     * placeholder) followed by its current item's URL; else describeItem of the playlist's current
     * track; else listening_to plus the activity title.
     */
    private Intent buildShareIntent() {
        Intent intent;
        String text = "";
        if (audioService != null && audioService.isActive()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to) + " " + trackName;
            }
            AudioItem track = audioService.getCurrentItem();
            if (track != null) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += track.getUrl();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = describeItem(playlist.getCurrentItem());
        }

        if (text.length() == 0) {
            String title = UiHelper.getActivityTitle(this, themeId);
            text = getString(R.string.listening_to) + " " + title;
        }

        intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Sends the current playlist to the playlist manager to write into the same JSON file that
     * onCreate loads.
     */
    final void savePlaylist() {
        final String playlistFile = "Podcast3998_playlist.json";
        Intent intent = new Intent("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.action.SAVE", null, this, Podcast3998_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.FILENAME", playlistFile);
        intent.putExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    final void startAudioService() {
        // Binds rather than starts the audio service, passing the same player type as onClick's
        // play intent; the flags stop a second bind while one is pending.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent playIntent = new Intent("com.mivorio.dev86290.app246320.audio.action.START");
            playIntent.setPackage(getPackageName());
            playIntent.putExtra("com.mivorio.dev86290.app246320.extra.PLAYER_TYPE", 2);
            bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }
    }

    private void saveListState() {
        ListView trackList = getListView();
        // Stores the first visible row and its top offset in pixels; a row 12 scrolled 30 px off
        // the top saves 12 and -30, and restoreListState passes both to setSelectionFromTop.
        int index = trackList.getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int y = (view == null) ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", y);
                // The playback state name and current index are saved under playerState and
                // currentTrack in the same preferences.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
}
