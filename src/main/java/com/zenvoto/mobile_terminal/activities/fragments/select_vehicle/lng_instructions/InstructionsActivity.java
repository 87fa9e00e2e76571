/*
 * Plays one instruction video and returns RESULT_OK to the caller when playback ends. The intent
 * extras supply a VehicleItem and a video type. The type is mapped to a keyword, and the first of
 * the vehicle's video paths that contains that keyword is played. Back presses are ignored, so the
 * activity closes only when the video completes.
 */
package com.zenvoto.mobile_terminal.activities.fragments.select_vehicle.lng_instructions;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.genol.genolgcard.R;

import app.model.VehicleItem;

import java.util.ArrayList;

public class InstructionsActivity extends AppCompatActivity {
    private String videoPath;
    private String videoName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);

        Bundle extras = getIntent().getExtras();
        // Requires the intent to carry extras, because getExtras() returns null when there are
        // none, and the vehicle_product entry is dereferenced below.
        VehicleItem vehicle = (VehicleItem) extras.getSerializable("vehicle_product");
        VehicleItem.VideoType videoType = (VehicleItem.VideoType) extras.getSerializable("video_type");

        if (videoType != null) {
            // Maps each type to a keyword searched for inside the video paths; for example BIGGER
            // becomes "PRESSURE_HIGHER".
            switch (videoType) {
                case GENERAL:
                    videoName = "SECURITY";
                    break;
                case CHECK:
                    videoName = "CHECK";
                    break;
                case BIGGER:
                    videoName = "PRESSURE_HIGHER";
                    break;
                case SMALLER:
                    videoName = "PRESSURE_SMALLER";
                    break;
            }
        }

        ArrayList<String> videos = vehicle.getVideoPaths();
        // The first path containing the keyword wins; if no path matches, videoPath stays null.
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).contains(videoName)) {
                videoPath = videos.get(i);
                break;
            }
        }

        // Lets the screen follow the user's rotation setting while the video plays.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

        VideoView mVideoView = findViewById(R.id.instruction_video_container);
        mVideoView.setVideoPath(videoPath);
        mVideoView.start();
        mVideoView.setOnCompletionListener(mp -> {
            // Playback completion is the only way this screen finishes itself with RESULT_OK.
            InstructionsActivity.this.setResult(RESULT_OK);
            InstructionsActivity.this.finish();
        });

    }

    /**
     * Leaving out the super call keeps the back button from closing the activity before the video
     * ends.
     */
    @Override
    public void onBackPressed() {
        // chosen to empty the method
    }

}
