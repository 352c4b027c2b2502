/*
 * List adapter for the diner lists of VydejNaJmenoActivity and NevydanoActivity. Each row
 * (layout radek_stravnik) shows a diner's name and class; getItem returns the Stravnik itself,
 * so a click listener can cast getItemAtPosition to Stravnik. The search text the list was
 * filtered by is only kept.
 */
package cz.velvolia.vydej_eko_s4.others;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.velvolia.vydej_eko_s4.R;
import cz.velvolia.vydej_eko_s4.data.Stravnik;

public class VydejNaJmenoListAdapter extends BaseAdapter {

    private final Context ctx;
    private final Stravnik[] stravnici;
    private final String hledany;

    public VydejNaJmenoListAdapter(Context ctx, Stravnik[] stravnici, String hledany) {
        this.ctx = ctx;
        this.stravnici = stravnici;
        this.hledany = hledany;
    }

    @Override
    public int getCount() {
        return stravnici.length;
    }

    @Override
    public Object getItem(int position) {
        return stravnici[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View radek = convertView;
        if (radek == null) {
            radek = LayoutInflater.from(ctx).inflate(R.layout.radek_stravnik, parent, false);
        }
        ((TextView) radek.findViewById(R.id.textJmeno)).setText(stravnici[position].getJmeno());
        ((TextView) radek.findViewById(R.id.textTrida)).setText(stravnici[position].getTrida());
        return radek;
    }
}
