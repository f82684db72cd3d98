/*
 * Shows a profile screen with a card of two rows: the user's name, or "Tetamu" for guests, and
 * "Tetapan". The "type" and "email" entries in the "MukminKbPref" preferences decide the path:
 * guests get the card built at once, while others first have their User loaded by email through
 * the Dao. The card is rebuilt on every onResume, which relies on onActivityCreated having already
 * loaded the preferences. onCreateView and onHiddenChanged apply the action bar title and colors,
 * and tapping the "Profil" row opens ProfileActivity for non-guests.
 */
package com.norrera.knowledgebase.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrera.knowledgebase.MainApplication;
import com.norrera.knowledgebase.R;
import com.norrera.knowledgebase.activity.ProfileActivity;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.User;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardView;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends Fragment {

    /**
     * Assigned in onActivityCreated; initCard and the card rows read it, so they work only after
     * that callback.
     */
    private SharedPreferences pref;
    private ActionBar ab;
    /**
     * Set in onCreateView and used in onActivityCreated to reach the application's shared
     * preferences.
     */
    private static Context ctx;
    /**
     * Starts as an empty User; for non-guests it is replaced by the database lookup before the
     * card is built, because initChildren reads its name.
     */
    private User user;
    private ProfileCard profileCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        ctx = getActivity();

        // Re-hides the fragment when the saved "isHidden" flag is true, so show/hide state
        // survives recreation.
        if(savedInstanceState!=null && savedInstanceState.getBoolean("isHidden", false))
        {
            getFragmentManager().beginTransaction().hide(this).commit();
        }

        ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6db33f")));
        ab.setTitle("Profil");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#6db33f"));
        }

        setHasOptionsMenu(true);

        return view;
    }

    /**
     * The action bar and status bar belong to the activity and NoteFragment also restyles them, so
     * they are set again each time this fragment is shown via show().
     */
    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        if (!hidden){
            ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6db33f")));
            ab.setTitle("Profil");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#6db33f"));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // MODE_PRIVATE is a static constant of Context reached through the instance; it is the
        // same as Context.MODE_PRIVATE.
        pref = ctx.getApplicationContext().getSharedPreferences("MukminKbPref", ctx.MODE_PRIVATE);
        user = new User();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on each resume picks up changes to the preferences or the user record, for
        // example after returning from ProfileActivity.
        initCard();

    }

    private void initCard() {
        // Only the exact value "guest" takes the first branch; a missing "type" reads as "" and
        // takes the database branch.
        if(pref.getString("type", "").equals("guest")){
            profileCard = new ProfileCard(getActivity());
            profileCard.init();
            // The CardView is looked up in the activity's view hierarchy, not the fragment's own
            // view, so card_personal must be present there once the fragment is attached.
            CardView cardViewProfile = (CardView) getActivity().findViewById(R.id.card_personal);
            cardViewProfile.setCard(profileCard);
        } else {
            DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                @Override
                public void run(SQLiteDatabase database) {
                    Dao dao = new Dao(database, MainApplication.ctx.getApplicationContext());

                    user = dao.getSingleUserEmail(pref.getString("email", ""));
                    // The card is built only after user is assigned, since initChildren reads
                    // user.getName() while the card is initialised.
                    profileCard = new ProfileCard(getActivity());
                    profileCard.init();
                    CardView cardViewProfile = (CardView) getActivity().findViewById(R.id.card_personal);
                    cardViewProfile.setCard(profileCard);
                }
            });
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isHidden", isHidden());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Menu.NONE is the group of items added without one, so this hides those items
        // while this screen is shown.
        menu.setGroupVisible(Menu.NONE, false);
    }

    /**
     * List card with no header and an empty initCard; its rows come from initChildren and are laid
     * out with profile_inner_main.
     */
    public class ProfileCard extends CardWithList {

        public ProfileCard(Context context) {
            super(context);
        }

        @Override
        protected CardHeader initCardHeader() {
            return null;
        }

        @Override
        protected void initCard() {

        }

        /**
         * Builds exactly two rows, each with its object id set to its first label, which the click
         * handler switches on.
         */
        @Override
        protected List<ListObject> initChildren() {
            List<ListObject> objects = new ArrayList<ListObject>();
            // 1st list item
            ProfileObject profileItem = new ProfileObject(this);
            profileItem.item1 = "Profil";
            if(!pref.getString("type", "").equals("guest")){
                profileItem.item2 = user.getName();
            } else {
                profileItem.item2 = "Tetamu";
            }
            profileItem.setObjectId(profileItem.item1);
            objects.add(profileItem);

            ProfileObject settingItem = new ProfileObject(this);
            settingItem.item1 = "Tetapan";
            settingItem.item2 = "";
            settingItem.setObjectId(settingItem.item1);
            objects.add(settingItem);

            return objects;
        }

        @Override
        public int getChildLayoutId() {
            return R.layout.profile_inner_main;
        }

        @Override
        public View setupChildView(int childPosition, ListObject object, View convertView, ViewGroup parent) {

            TextView item1 = (TextView) convertView.findViewById(R.id.item1);
            TextView item2 = (TextView) convertView.findViewById(R.id.item2);

            ProfileObject personalObject = (ProfileObject) object;

            item1.setText(personalObject.item1);
            item2.setText(personalObject.item2);

            return convertView;
        }

        /**
         * A row with two display strings; its click listener is registered in the constructor.
         */
        public class ProfileObject extends DefaultListObject {

            public String item1;
            public String item2;

            public ProfileObject(Card parentCard) {
                super(parentCard);
                init();
            }

            private void init() {
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView linearListView, View view, int itemIndex, ListObject o) {
                        // The object id is read when the click happens, so setting it after
                        // construction in initChildren still counts; "Tetapan" has no action.
                        switch (getObjectId()) {
                            case "Profil":
                                if (!pref.getString("type", "").equals("guest")){
                                    startActivity(new Intent(getActivity() , ProfileActivity.class));
                                }
                                break;
                            case "Tetapan":
                                break;
                        }
                    }
                });
            }
        }
    }
}
