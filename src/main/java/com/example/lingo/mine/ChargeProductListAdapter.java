/*
 * Binds purchasable charge products into rows and keeps a single selection across them. Each row
 * shows name, price and per-day price, plus an original-price label and a tag when the product has
 * an original price. Tapping a row marks that product as the only selected one in the shared list
 * and redraws every row. It also writes the choice into the owning charge screen's selected
 * product and pay-button text.
 */
package com.example.lingo.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lingo.R;
import com.example.lingo.utils.LGEvent;

import java.util.ArrayList;

public class ChargeProductListAdapter extends RecyclerView.Adapter<ChargeProductListAdapter.ViewHolder> {
    /**
     * This is the caller's own list, not a copy, so the selection flags set on tap are written
     * into its elements.
     */
    private ArrayList<ChargeProduct> data;
    /**
     * Typed as the concrete charge screen because the click handler sets its selectedProduct field
     * and chargeBtn text directly.
     */
    private ChargeActivity context;

    public ChargeProductListAdapter(ArrayList<ChargeProduct> dataIn, ChargeActivity contextIn) {
        super();
        this.data = dataIn;
        this.context = contextIn;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.charge_list_product, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChargeProduct product = data.get(position);

        holder.nameView.setText(product.productName);
        holder.priceView.setText("￥"+product.productPrice);

        // A null original price counts as empty, so the original-price label and the tag are both
        // hidden.
        String origin = product.origin!=null ? product.origin : "";
        if (!origin.isEmpty()) {
            holder.originView.setVisibility(View.VISIBLE);
            String originTitle = "原价￥"+origin;
            holder.originView.setText(originTitle);
            holder.tagView.setVisibility(View.VISIBLE);
        } else {
            holder.originView.setVisibility(View.GONE);
            holder.tagView.setVisibility(View.GONE);
        }
        holder.dayPriceView.setText(product.dayPrice);
        // Selection is shown through the row's selected state, so the layout's state drawables
        // decide how it looks.
        holder.itemView.setSelected(product.selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every flag is cleared before the tapped product is set. The full range is
                // refreshed so the row that was selected before rebinds as unselected.
                for (ChargeProduct item : data) {
                    item.selected = false;
                }
                product.selected = true;
                notifyItemRangeChanged(0, data.size());

                context.selectedProduct = product;

                String title = "确认支付 " + product.productPrice + " 元";
                context.chargeBtn.setText(title);

                // The event name carries the price, e.g. a price of 30 gives charge_select_30.
                String action = "charge_select_"+product.productPrice;
                LGEvent.addAction(action, null);
            }
        });

    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView priceView;
        public TextView dayPriceView;
        public TextView tagView;
        public TextView originView;

        public ViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.charge_product_title);
            this.priceView = view.findViewById(R.id.charge_product_price);
            this.dayPriceView = view.findViewById(R.id.charge_product_dayPrice);
            this.tagView = view.findViewById(R.id.charge_product_tag);
            this.originView = view.findViewById(R.id.charge_product_origin);
        }
    }
}
