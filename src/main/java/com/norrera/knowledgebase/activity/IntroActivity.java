/*
 * Shows six intro slides with skip and done buttons, then opens WelcomeActivity only when the
 * stored "type" preference is missing or empty; otherwise either button leaves this screen open.
 */
package com.norrera.knowledgebase.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro;
import com.norrera.knowledgebase.R;
import com.norrera.knowledgebase.fragment.IntroSlide;

public class IntroActivity extends AppIntro {

    private SharedPreferences pref;

    @Override
    public void init(Bundle savedInstanceState) {

        pref = getApplicationContext().getSharedPreferences("MukminKbPref", MODE_PRIVATE);

        addSlide(IntroSlide.newInstance(R.layout.slide1));
        addSlide(IntroSlide.newInstance(R.layout.slide2));
        addSlide(IntroSlide.newInstance(R.layout.slide3));
        addSlide(IntroSlide.newInstance(R.layout.slide4));
        addSlide(IntroSlide.newInstance(R.layout.slide5));
        addSlide(IntroSlide.newInstance(R.layout.slide6));

        // Show Skip/Done button.
        showSkipButton(true);
        showDoneButton(true);
    }

    @Override
    public void onSkipPressed() {
        // An absent key and an empty stored value both read as "", so both lead to the welcome
        // screen.
        if (pref.getString("type", "").equals("")) {
            Intent i = new Intent(getApplicationContext(), WelcomeActivity.class);
            // If WelcomeActivity is already in the back stack, the activities above it are
            // removed; finish() then drops the intro so Back does not return to it.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//clear top
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onDonePressed() {
        if (pref.getString("type", "").equals("")) {
            Intent i = new Intent(getApplicationContext(), WelcomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//clear top
            startActivity(i);
            finish();
        }
    }
}
