/*
 * Builds the about screen. onCreateView inflates the layout into myView, and three initializers
 * then look up views in it, so they must run after the inflate. One button opens a web page in
 * whatever app handles ACTION_VIEW, the about text gets clickable links, and the license text
 * opens a dialog.
 */
package com.selsario.basemarkgpu.launcher;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.selsario.basemarkgpu.R;

public class AboutFragment extends Fragment {
	public static final String title = "ABOUT";
	private View myView;
	private TextView aboutText;
	private Button openWebpage;
	private TextView endUserLicenseAgreement;
	
	public static AboutFragment newInstance(){
		AboutFragment aboutFragment = new AboutFragment();
		return aboutFragment;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		myView = inflater.inflate(R.layout.about, container, false);
		initializeWebPageButton();
		initializeAboutText();
		initializeEula();
		
		return myView;
	}
	
	private void initializeWebPageButton(){
		openWebpage = myView.findViewById(R.id.websiteButton);
		openWebpage.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font/univia_pro_regular.otf"));

		openWebpage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Uri webpage = Uri.parse("https://www.selsario.com");
				Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
				startActivity(intent);
			}
		});
	}
	
	private void initializeAboutText(){
		aboutText = myView.findViewById(R.id.aboutText);
		// Without a movement method, links in the text would be shown but would not respond to
		// taps.
		aboutText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	private void initializeEula(){
		endUserLicenseAgreement = myView.findViewById(R.id.endUserLicenseAgreement);
		endUserLicenseAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle args = new Bundle();
				// The dialog receives MustAccept as false through its arguments bundle, which is
				// kept when the dialog is recreated.
				args.putBoolean("MustAccept", false);

				DialogFragment eulaNotification = new EulaNotification();
				eulaNotification.setArguments(args);
				eulaNotification.show(getActivity().getSupportFragmentManager(), "EulaNotification");
			}
		});
	}

}
