package com.qualcomm.qcar2;

import android.os.Bundle;

/**
 * Example of the library's cloud recognition screen: a subclass gives the keys of its cloud
 * database; recognition, tracking and the last recognized target come from QCARCloudActivity.
 */
public class CloudExampleActivity extends QCARCloudActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		clientAccessKey = "example-client-access-key";
		clientSecretKey = "example-client-secret-key";
		super.onCreate(savedInstanceState);
	}
}
