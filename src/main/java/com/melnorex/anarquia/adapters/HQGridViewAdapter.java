/*
 * Feeds a GridView with one cell per EdicaoBO from the list it is given. Each cell shows the
 * edition's first page as its cover, its title, a page count and a badge for new editions. Cells
 * are inflated once and then recycled through a ViewHolder stored in the view's tag, so getView
 * looks up child views only for fresh cells. The list is kept by reference, so changes to it
 * appear once the grid redraws.
 */
package com.melnorex.anarquia.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnorex.anarquia.R;
import com.melnorex.anarquia.bo.EdicaoBO;
import com.melnorex.anarquia.components.CoverImageView;

import java.util.List;

public class HQGridViewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<EdicaoBO> novaLista;

    public HQGridViewAdapter(Context context, List<EdicaoBO> novaLista) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.novaLista = novaLista;
    }

    public static class ViewHolder {
        private CoverImageView ivCover;
        private TextView tvName;
        private TextView tvPages;
        private ImageView novo;
    }

    @Override
    public int getCount() {
        return novaLista.size();
    }

    @Override
    public EdicaoBO getItem(int position) {
        return novaLista.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the edition itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The parent supplies layout params, but attachToRoot is false because the AdapterView
            // adds the returned cell itself.
            convertView = inflater.inflate(R.layout.hq_grid_view_item, parent, false);
            viewHolder.ivCover = convertView.findViewById(R.id.hq_grid_view_item_cover);
            viewHolder.tvName = convertView.findViewById(R.id.hq_grid_view_item_name);
            viewHolder.tvPages = convertView.findViewById(R.id.hq_grid_view_item_pages);
            viewHolder.novo = convertView.findViewById(R.id.novo);
            // The tag carries the holder, so a recycled cell reaches its child views without
            // calling findViewById again.
            convertView.setTag(viewHolder);
        } else {
        viewHolder = (ViewHolder) convertView.getTag();
        }
        EdicaoBO hq = novaLista.get(position);
        if (hq != null) {
            // The cover is decoded from the first local page path, so paginas must hold at least
            // one entry.
            viewHolder.ivCover.setImageBitmap(BitmapFactory.decodeFile(hq.paginas.get(0)));
            viewHolder.tvName.setText(hq.Titulo);
            // The #COUNT# token in x_pages is replaced by the page count; for example, an edition
            // with 26 pages puts 26 in its place.
            String page = context.getResources().getString(R.string.x_pages).replace("#COUNT#",
                    String.valueOf(hq.QuantidadePaginas));
            viewHolder.tvPages.setText(page);
            // Both branches are needed because a recycled cell may still show the badge from an
            // earlier edition; INVISIBLE keeps the badge's space so the cell layout does not
            // shift.
            if(hq.isNew)
            {
                viewHolder.novo.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.novo.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

}
