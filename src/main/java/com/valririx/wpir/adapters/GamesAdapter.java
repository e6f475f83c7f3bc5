/*
 * Binds an array of GameInfo entries to list rows. Each row is inflated from one layout and filled
 * with the image, name and description of the entry at its position. Rows alternate between two
 * backgrounds by the parity of their position.
 */
package com.valririx.wpir.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valririx.wpir.R;
import com.valririx.wpir.helpers.GameInfo;

public class GamesAdapter extends ArrayAdapter<GameInfo> {
    Context context;
    /**
     * The same array handed to the superclass; getView indexes it directly by position.
     */
    GameInfo[] gameArray = null;

    public GamesAdapter(Context context, GameInfo[] units) {
        super(context, R.layout.listview_game, units);
        this.context = context;
        this.gameArray = units;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) // Display each item's attributes
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call. attachToRoot is false because the list adds the
        // returned row to parent itself.
        View row = inflater.inflate(R.layout.listview_game, parent, false);

        GameInfo game = gameArray[position];

        ConstraintLayout root = (ConstraintLayout) row.findViewById(R.id.root);
        ImageView imageArt = (ImageView) row.findViewById(R.id.imageView);

        TextView textName = (TextView) row.findViewById(R.id.textName);
        TextView textDescription = (TextView) row.findViewById(R.id.textDescription);

        imageArt.setImageResource(game.image);
        textName.setText(game.name);
        textDescription.setText(game.description);

        // Even positions take listview_game_row and odd ones take listview_game_row2, so positions
        // 0, 1, 2 show first, second, first.
        if (position % 2 == 0)
            root.setBackground(context.getDrawable(R.drawable.listview_game_row));
        else
            root.setBackground(context.getDrawable(R.drawable.listview_game_row2));

        return row;
    }
}
