// Stand-in for the Vuforia cloud-recognition sample activity: the AR camera is a device, so this
// screen only says it stands in for the camera scan of the course it was started for.
package com.qualcomm.vuforia.samples.VuforiaSamples.app.CloudRecognition;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CloudReco extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This screen only shows text; the Vuforia sample it replaces runs camera-based cloud
		// recognition.
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("Camera scan stand-in (no AR camera): course " + getIntent().getStringExtra("courseid"));
		setContentView(text);
	}
}
