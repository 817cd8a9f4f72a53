/*
 * Turns a four-digit roll into one line of the raw wild_magic text and can save that line for the
 * selected character. The roll either comes from a random number split into the four digit fields
 * or is built from the digits typed there. onClick combines the digits, subtracts one and calls
 * showWildMagicLine, which scans the raw file and shows the matching line in description. The save
 * button adds the shown text to the string set stored under the "selectedCharacter" name in the
 * "chars_data" preferences, which is the set StateFragment lists.
 */
package com.dr.wildmagicroll;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class RandomFragment extends Fragment implements  View.OnClickListener, TextWatcher {

    private EditText firstNum;
    private EditText secondNum;
    private EditText thirdNum;
    private EditText fourthNum;
    private CheckBox random;
    private TextView description;
    /**
     * Overwritten from "selectedCharacter" on every save before it is read, so the initial value
     * is never used.
     */
    String mCharacterKey = "none";
    private SharedPreferences sp;
    /**
     * stateListLoaded is the set read from preferences, and stateListSaved is a copy of it
     * extended with the current line. Both are rebuilt on each save.
     */
    Set<String>stateListLoaded; Set<String>stateListSaved;
    SharedPreferences.Editor ed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_random, container, false);

        sp = getActivity().getSharedPreferences("chars_data", Context.MODE_PRIVATE);

        Button generator = rootView.findViewById(R.id.btnGenerate);
        generator.setOnClickListener(this);
        Button save = rootView.findViewById(R.id.btnSave);
        stateListLoaded = new HashSet<>(); stateListSaved = new HashSet<>();

        save.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View view) {
                // With no character selected, the default "" becomes the key the line is saved
                // under.
                mCharacterKey = sp.getString("selectedCharacter", "");

                stateListLoaded = sp.getStringSet(mCharacterKey, new HashSet<String>());
                stateListSaved = new HashSet<>();
                // Copying into a new set leaves the set returned by getStringSet unmodified.
                // Because the result is a set, saving the same line twice stores it only once.
                stateListSaved.addAll(stateListLoaded);
                // The saved text is whatever description currently shows, which is empty when the
                // last lookup found no matching line.
                stateListSaved.add(description.getText().toString());

                ed = sp.edit();
                ed.putStringSet(mCharacterKey, stateListSaved);
                ed.apply();
                Toast.makeText(getContext(),"State saved",Toast.LENGTH_SHORT).show();
            }
        });

        random = rootView.findViewById(R.id.checkRandom);

        firstNum  = rootView.findViewById(R.id.first);
        // The first three fields share this fragment's TextWatcher; the fourth field gets none.
        firstNum.addTextChangedListener(this);
        secondNum = rootView.findViewById(R.id.second);
        secondNum.addTextChangedListener(this);
        thirdNum  = rootView.findViewById(R.id.third);
        thirdNum.addTextChangedListener(this);
        fourthNum = rootView.findViewById(R.id.fourth);

        description = rootView.findViewById(R.id.wildDescription);
        return  rootView;
    }

    /**
     * Handles only the generate button. Both branches build a number from four digits, subtract
     * one to turn the 1-based roll into a 0-based line index, and look that line up.
     */
    @Override
    public void onClick(View v) {
        int Number ;

        if (random.isChecked()) {
            // Example: 4207 fills the fields with 4, 2, 0 and 7 and looks up index 4206, the
            // 4207th line.
            Number = (new Random().nextInt(10_000));
            System.out.print("checked ");
            //reversed
            fourthNum.setText (String.valueOf(Number         % 10));
            thirdNum.setText  (String.valueOf((Number / 10)  % 10));
            secondNum.setText (String.valueOf((Number / 100) % 10));
            firstNum.setText  (String.valueOf(Number / 1000     ));

            Number--;//persons count numbers from  1, while computer counts from 0
            try {
                showWildMagicLine(Number);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {

            // Fields holding 1, 2, 3 and 4 give 1234. An empty or non-numeric field counts as 0
            // through getInt.
            Number = ((getInt(firstNum) * 1000) + (getInt(secondNum) * 100) + (getInt(thirdNum) * 10) + getInt(fourthNum));
            Number--;
            System.out.print("not checked ");
            try {
                showWildMagicLine(Number);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void showWildMagicLine (int Number) throws  IOException {
        System.out.println(Number);

        // A roll of 0000 becomes -1 before this call and is mapped to index 9999, so 0000 selects
        // the 10000th line.
        if(Number<0) Number = 9999;
        int counter = 0;
        description.setText("");

        // The whole raw file is read on every call, even after the match is found. A file with no
        // more than Number lines leaves description empty.
        InputStream inputStream = getResources().openRawResource(R.raw.wild_magic);
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

        String line;
        while ((line = br.readLine()) != null) {
            if (counter == Number) {
                System.out.println(line);
                description.setText(line);
            }
            counter++;
        }
        br.close();

    }

    /**
     * Returns 0 when the field is empty or not an integer, after printing the exception.
     */
    private int getInt(EditText e){
        int No = 0;
        try {
            No = Integer.parseInt(String.valueOf(e.getText()));
        }catch (NumberFormatException no){
            no.printStackTrace();
        }
        return No;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Once the edited field holds a single character, the focused view's IME action is set to
        // Next. The null check covers the case where no view has focus.
        EditText currentE = (EditText) getActivity().getCurrentFocus();
        if(s.length()==1 && currentE!=null ){
            currentE.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
    }
}
