/*
 * Records up to 60 seconds of microphone audio into a randomly named file in a folder on external
 * storage, plays it back with a progress bar, and on submit saves the file path as a question row
 * and a download-manager row before opening QuestionPaymentActivity with the new row id. The path
 * comes from setaudiopath, which runs only once both storage and record-audio permissions are
 * held, and MediaRecorderReady writes to that path, so a new recording replaces the previous take
 * until a submit picks a fresh name. The flags ISRECORDING and ISPLAYING are shared by the click
 * handlers, onPause and the two runnables, and they decide whether each call starts, stops or
 * skips recording or playback. One handler drives both a one-second countdown (recordtimer) and a
 * 100 ms playback poll (mUpdateTimeTask).
 */
package shree.dakshina.murti.shreedakshinamurti.question;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.DonutProgress;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.Table.TableDownloadManager;
import shree.dakshina.murti.shreedakshinamurti.Table.TableQuestion;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class QuestionAskAudio extends Fragment implements View.OnClickListener {

    /**
     * Stays null until setaudiopath runs; recording, playback and submit all work on this one
     * path.
     */
    String AudioSavePathInDevice = null;
    MediaRecorder mediaRecorder;
    Random random;
    /**
     * Pool of 16 letters that CreateRandomAudioFileName draws from, so a 10-letter name has 16^10
     * possible values.
     */
    String RandomAudioFileName = "ABCDEFGHIJKLMNOP";
    /**
     * Sent with the permission request and matched in onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 1;

    MediaPlayer mediaPlayer;

    ImageButton bplaypause, brecordstart, brecordstop;
    Button bsubmit;
    DonutProgress donut_progress ;
    LinearLayout llpreview;
    SeekBar seek;


    /**
     * Seconds recorded so far in the current take, counted by recordtimer from 0 up to 60.
     */
    int totalsec = 0;
    /**
     * Both runnables are posted to this one handler; removeCallbacks names a single runnable, so
     * removing one leaves the other queued.
     */
    final Handler handler = new Handler();

    /**
     * Set by the play branch of onClick and cleared wherever playback ends; submit and onPause
     * read it to decide whether playback must be stopped.
     */
    boolean ISPLAYING = false;
    /**
     * Set by startrecording before the recorder starts and cleared again if starting throws, so
     * after the call it tells whether recording really began.
     */
    boolean ISRECORDING = false;

    private static final String TAG = "QuestionAskAudio";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =inflater.inflate(R.layout.activity_question_ask_audio, container, false);

        // Any exception during setup is printed and the inflated view is still returned, possibly
        // without click listeners.
        try{
            brecordstart = v.findViewById(R.id.brecordstart);
            brecordstop = v.findViewById(R.id.brecordstop);
            bplaypause = v.findViewById(R.id.bplaypause);
            donut_progress =  v.findViewById(R.id.donut_progress);
            llpreview =  v.findViewById(R.id.llpreview);
            seek = v.findViewById(R.id.seek);

            bsubmit = v.findViewById(R.id.bsubmit);

            // The maximum of 60 matches the 60-second cap in recordtimer. updateprogress shows
            // seconds remaining, so the ring starts full.
            donut_progress.setMax(60);
            updateprogress();

            // Needs the views found above; it puts the screen in its ready-to-record state with
            // the preview hidden.
            initialize();
            // AudioSavePathInDevice is assigned here when both permissions are already granted as
            // the view is created, else in onRequestPermissionsResult once they are granted.
            if (checkPermission()) {
                setaudiopath();

            } else {

                Toast.makeText(getActivity(), "No permission given", Toast.LENGTH_SHORT).show();
            }
            brecordstart.setOnClickListener(this);
            brecordstop.setOnClickListener(this);
            bplaypause.setOnClickListener(this);
            // Submit stops an active recording first so the recorder has finished writing the file
            // before its existence is checked.
            bsubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //check if recording is still going on then stop it
                    if(ISRECORDING)
                    {
                        stoprecording();
                    }

                    //check if play is running then stop that
                    if(ISPLAYING)
                    {
                        stop();
                    }
                    Log.d(TAG, "onClick: AudioSavePathInDevice " + AudioSavePathInDevice);
                    // There is no path until the permissions are granted, so nothing was recorded.
                    File file = AudioSavePathInDevice == null ? null : new File(AudioSavePathInDevice);
                    Log.d(TAG, "onClick: file " + file);
                    if(file != null && file.exists())
                    {
                        Calendar calendar = Calendar.getInstance();
                        System.out.println("Current time => " + calendar.getTime());

                        // Local time as year-month-day hours:minutes:seconds on a 24-hour clock,
                        // the same form QuestionAskText stores.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String formattedDate = simpleDateFormat.format(calendar.getTime());

                        TableQuestion rowdb = new TableQuestion(getActivity());
                        rowdb.open();
                        // The question text is empty and the audio path filled; the returned row
                        // id is what the payment screen receives.
                        long rowid = rowdb.insertData("", AudioSavePathInDevice, formattedDate);
                        rowdb.close();


                        //insert this path into download manager table

                        TableDownloadManager dm = new TableDownloadManager(getActivity());
                        dm.open();

                        // The path serves as both the title and the description of the
                        // download-manager row.
                        dm.insertData(AudioSavePathInDevice, //title
                                AudioSavePathInDevice, //desc
                                formattedDate);
                        dm.close();

                        Intent intent = new Intent(getActivity(), QuestionPaymentActivity.class);
                        // The row id travels as a String, not a long, under "key_rowid".
                        intent.putExtra("key_rowid", String.valueOf(rowid));
                        startActivity(intent);
                        // The stored question keeps its file; the next recording gets a new one.
                        setaudiopath();


                    }
                    else
                    {
                        Toast.makeText(getActivity(), R.string.please_record_first_to_submit_question, Toast.LENGTH_SHORT).show();
                    }


                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return v;
    }



    /**
     * Builds the output path from a folder named by the folder_name string with spaces removed,
     * directly under the external storage root, and a file of 10 random letters plus ".mp3". A
     * fresh Random is made first because CreateRandomAudioFileName reads the random field. mkdir
     * creates only the last folder level, and its result is not checked.
     */
    private void setaudiopath() {
        random = new Random();
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                +"/"
                +getResources().getString(R.string.folder_name).replace(" ",""));
        if (!folder.exists()){
            folder.mkdir();
        }
        AudioSavePathInDevice = new File(folder.getAbsolutePath() , CreateRandomAudioFileName(10) + ".mp3").getAbsolutePath();
    }

    /**
     * Shows seconds remaining both as text and as ring progress against the maximum of 60; with
     * totalsec at 15 both read 45.
     */
    private void updateprogress() {

        donut_progress.setText(String.valueOf(60 - totalsec));
        donut_progress.setProgress(60 - totalsec);
    }

    /**
     * Builds a new recorder each call, releasing the one before. MediaRecorder needs this order:
     * source, then output format, then encoder, then output file.
     */
    public void MediaRecorderReady() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(AudioSavePathInDevice);
    }

    /**
     * Each character is picked uniformly from RandomAudioFileName; random is null until
     * setaudiopath has run, so that must come first.
     */
    public String CreateRandomAudioFileName(int length) {
        StringBuilder stringBuilder = new StringBuilder(length);
        int i = 0;
        while (i < length) {
            stringBuilder.append(RandomAudioFileName.charAt(random.nextInt(RandomAudioFileName.length())));

            i++;
        }
        return stringBuilder.toString();
    }

    /**
     * The order here fixes the result order: grantResults[0] is storage and grantResults[1] is
     * record-audio in onRequestPermissionsResult.
     */
    private void requestPermission() {
        requestPermissions(new
                String[]{ WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, RequestPermissionCode);
    }

    /**
     * Only when both are granted does the fragment get an audio path; the record tap that asked
     * does not itself start recording, so the user must tap again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0) {
                    boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean RecordPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (StoragePermission && RecordPermission) {
                        setaudiopath();
                        Toast.makeText(getActivity(), R.string.permission_granted, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Recording needs both permissions: storage for the file and the microphone for the audio.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(),
                WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getActivity(), RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED &&

                result1 == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Handles the play/pause, record-start and record-stop buttons; submit has its own listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.bplaypause:
                //start
                if(ISPLAYING==false)
                {
                    // Playback disables both record buttons, so no recording can start while the
                    // file is being played.
                    brecordstop.setEnabled(false);
                    brecordstop.setAlpha((float) 0.5);

                    brecordstart.setEnabled(false);
                    brecordstart.setAlpha((float) 0.5);

                    bplaypause.setBackgroundResource(R.drawable.icon_stop_recording);
                    ISPLAYING = true;
                    play();
                }
                else //stop
                {
                    // Stopping playback leaves record-stop disabled, since no recording is
                    // running, and re-enables record-start.
                    brecordstop.setEnabled(false);
                    brecordstop.setAlpha((float) 0.5);

                    brecordstart.setEnabled(true);
                    brecordstart.setAlpha((float) 1);

                    bplaypause.setBackgroundResource(R.drawable.icon_play_recording);
                    ISPLAYING = false;
                    stop();
                }

                break;

            case R.id.brecordstart:
                if (checkPermission()) {

                    // Any playback is halted first; stop also rebuilds the recorder when a player
                    // existed, and startrecording then builds its own again.
                    stop();
                    startrecording();
                    if (!ISRECORDING) {
                        // The recorder did not start: say so and stay ready to record.
                        Toast.makeText(getActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The count restarts for the new take; the ring shows the new remaining time
                    // from the first tick, one second later, at 59.
                    totalsec = 0;
                    handler.postDelayed(recordtimer, 1000);

                    brecordstart.setEnabled(false);
                    brecordstart.setAlpha((float) 0.5);

                    brecordstop.setEnabled(true);
                    brecordstop.setAlpha((float) 1);



                    // The preview with the play button stays hidden while recording, so the
                    // unfinished file cannot be played.
                    llpreview.setVisibility(View.INVISIBLE);

                    bplaypause.setBackgroundResource(R.drawable.icon_play_recording);
                    ISPLAYING = false;

                } else {
                    // Without both permissions this tap only asks for them; recording starts on a
                    // later tap.
                    requestPermission();
                }
                break;

            case R.id.brecordstop:

                // The timer is removed first so no further tick runs and no 60-second auto-stop
                // fires after a manual stop.
                handler.removeCallbacks(recordtimer);
                stoprecording();

                brecordstop.setEnabled(false);
                brecordstop.setAlpha((float) 0.5);

                brecordstart.setEnabled(true);
                brecordstart.setAlpha((float) 1);

                // The preview appears only after a stop, offering playback of the finished file.
                llpreview.setVisibility(View.VISIBLE);

                bplaypause.setBackgroundResource(R.drawable.icon_play_recording);
                ISPLAYING = false;
                break;
        }
    }



    /**
     * Sets the start state with only record-start active and the preview hidden. The seek bar is
     * disabled, so it only shows playback progress and cannot be dragged.
     */
    public void initialize()
    {
        //Disable and enable
        brecordstart.setEnabled(true);
        brecordstart.setAlpha((float) 1);

        brecordstop.setEnabled(false);
        brecordstop.setAlpha((float) 0.5);


        llpreview.setVisibility(View.INVISIBLE);

        seek.setEnabled(false);

    }

    // Counts recording seconds and stops recording at 60 seconds
    Runnable recordtimer = new Runnable() {
        @Override
        public void run() {
            totalsec++;
            updateprogress();
            // The next tick is posted before the limit check, and at 60 the removeCallbacks below
            // cancels that post. For a recording started at t=0, ticks at 1 to 60 seconds show 59
            // down to 0, and the 60th tick stops the recorder.
            handler.postDelayed(this, 1000);
            if(totalsec == 60)
            {
                handler.removeCallbacks(recordtimer);
                stoprecording();

                brecordstop.setEnabled(false);
                brecordstop.setAlpha((float) 0.5);

                brecordstart.setEnabled(true);
                brecordstart.setAlpha((float) 1);

                llpreview.setVisibility(View.VISIBLE);

                bplaypause.setBackgroundResource(R.drawable.icon_play_recording);
                ISPLAYING = false;
            }
        }
    };

    public void startrecording()
    {
        // The guard keeps a second call from building a new recorder over one that is running.
        if (ISRECORDING==false)
        {
            ISRECORDING = true;
            try
            {
                MediaRecorderReady();
                if(mediaRecorder!=null)
                {
                    Log.d(TAG, "startrecording: recording starts");
                    // prepare must come after MediaRecorderReady has set source, format, encoder
                    // and file, and before start.
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                }

            }catch (Exception e ){
                e.printStackTrace();
                ISRECORDING = false;
            }

        }
    }

    public void stoprecording()
    {
        try
        {
            // The flag is cleared before stop is tried, so a throwing stop still leaves the
            // fragment in the not-recording state. The recorder object is kept and is released by
            // the next MediaRecorderReady.
            if (ISRECORDING==true)
            {
                ISRECORDING = false;

                if(mediaRecorder!=null)
                {
                    Log.d(TAG, "startrecording: recording stopped");
                    mediaRecorder.stop();
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void play() {
        // A new player reads the current AudioSavePathInDevice, so it plays whatever was last
        // recorded to that path.
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(AudioSavePathInDevice);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Progress polling is scheduled only once playback has started.
            handler.postDelayed(mUpdateTimeTask, 100);

        } catch (Exception e) {
            e.printStackTrace();
            // Nothing to play: release the player and put the buttons back as a stop tap does.
            mediaPlayer.release();
            mediaPlayer = null;
            ISPLAYING = false;
            bplaypause.setBackgroundResource(R.drawable.icon_play_recording);
            brecordstart.setEnabled(true);
            brecordstart.setAlpha((float) 1);
        }
    }

    public void stop() {
        // The poll is removed before the player is released, because mUpdateTimeTask reads
        // mediaPlayer and would otherwise find it null. When a player existed, a fresh recorder is
        // also built for the same path.
        handler.removeCallbacks(mUpdateTimeTask);
        if(mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            MediaRecorderReady();
        }
    }

    /**
     * Polls playback every 100 ms. At 100 percent, or once the player has stopped playing, it ends
     * playback and resets the seek bar; otherwise it reposts itself.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

            // Both durations are in milliseconds, as getProgressPercentage expects.
            long totalDuration = mediaPlayer.getDuration();

            long currentDuration = mediaPlayer.getCurrentPosition();

            int progress = getProgressPercentage(currentDuration, totalDuration);
            Log.d("Progress", ""+progress);
            seek.setProgress(progress);

            // isPlaying turns false once the file has played to its end, which may happen before
            // the percentage reaches 100.
            if (progress == 100 || !mediaPlayer.isPlaying()) {
                ISPLAYING = false;
                stop();
                bplaypause.setBackgroundResource(R.drawable.icon_play_recording);
                seek.setProgress(0);

            } else {
                // Running this thread after 100 milliseconds
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Works in milliseconds, so 4500 ms of 9800 ms gives 45. It reaches 100 only at the end of
     * playback.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration){
        // calculating percentage
        Double percentage =(((double)currentDuration)/totalDuration)*100;
        // intValue truncates toward zero, so 99.9 gives 99.
        return percentage.intValue();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(ISRECORDING)
        {
            // The countdown stops with the recording, as at a stop tap.
            handler.removeCallbacks(recordtimer);
            stoprecording();
        }

        if(ISPLAYING)
        {
            ISPLAYING = false;
            stop();
        }
        bplaypause.setBackgroundResource(R.drawable.icon_play_recording);
        seek.setProgress(0);
    }
}
