/*
 * Backs a list view that edits a list of Property entries, with one extra row at the end that acts
 * as an add button. Each row's delete icon, title field and type area carry that row's Property as
 * their tag, so the shared listeners can tell which entry to act on. Title edits are written into
 * the Property on every keystroke and again, trimmed, when the field loses focus. Tapping the type
 * area opens a ChangeTypeDialog whose confirm button copies the chosen type and required flag into
 * the Property and then refreshes the list. Callers read the edited list back through
 * getProperties and use checkProperty to detect entries without a title.
 */
package cn.quavonix.aq.customize.addview.AddProperty;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.customize.addview.ChangeTypeDialog.ChangeTypeDialog;

import java.util.ArrayList;

public class AddPropertyAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Property> properties;
    private LayoutInflater mInflater;

    /**
     * 删除按钮的监听接口
     */
    private View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set to this row's Property in getView; ArrayList.remove(Object) then
            // drops the first element equal to it.
            Property property = (Property) v.getTag();
            if (properties != null) {
                reMoveView(property);

            }
        }
    };

    /**
     * 增加按钮的监听接口
     *
     */
    private View.OnClickListener onAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The blank Property becomes a new editable row, and the refresh pushes the add row
            // down by one.
            addView(new Property());
        }
    };

    /**
     * 输入框焦点变化的监听接口
     *
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Property property = (Property) v.getTag();
            // Runs only when the field loses focus and stores the trimmed text, replacing the
            // untrimmed value the text watcher wrote, so "  ab " becomes "ab".
            if (!hasFocus) {
                EditText editText = (EditText) v;
                String title = editText.getText().toString().trim();

                property.setTitle(title);
            }
        }
    };

    /**
     * 更改按钮的监听接口
     */
    private View.OnClickListener onChangeTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Property property = (Property) v.getTag();
            showChangeTypeDialog(property);
        }
    };

    /**
     * Ensures there is at least one editable row: a null list is replaced by a new list holding
     * one blank Property, and an empty list gets a blank Property added. A non-null list passed in
     * is kept and changed in place, so the caller sees later edits.
     */
    public AddPropertyAdapter(Context context, ArrayList<Property> property) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.properties = property;
        if(this.properties == null){
            this.properties = new ArrayList<>();
            this.properties.add(new Property());
        }else if(this.properties.size() == 0){
            this.properties.add(new Property());
        }
    }

    private void showChangeTypeDialog(final Property property) {
        final ChangeTypeDialog changeTypeDialog = new ChangeTypeDialog(context, property);
        changeTypeDialog.setPositiveButton(context.getString(R.string.sure),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // checkChange fires the OnChangeListener set below, which writes the type
                        // and required flag into the Property; only then does notifyDataSetChanged
                        // redraw the label. Cancel only dismisses, so the Property is left
                        // unchanged.
                        changeTypeDialog.checkChange();
                        changeTypeDialog.dismiss();
                        notifyDataSetChanged();
                    }
                });

        changeTypeDialog.setNegativeButton(context.getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeTypeDialog.dismiss();
                    }
                });
        changeTypeDialog.setOnChangeListener(
                new ChangeTypeDialog.OnChangeListener() {
                    @Override
                    public void onChange(String type ,boolean isRequired) {
                        property.setType(type);
                        property.setIsRequired(isRequired);
                    }
                });
        changeTypeDialog.show();
    }

    /**
     * 重载
     */
    @Override
    public int getCount() {
        // Adds one row for the add button, e.g. 3 properties give 4 rows: positions 0 to 2 edit
        // entries and position 3 adds one.
        return properties.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return properties.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so the listeners
        // attached below only ever belong to this row's new views.
        View view = mInflater.inflate(R.layout.listview_add_property, null);

        ImageView ivDeleteProperty = (ImageView) view.findViewById(R.id.iv_delete_property);
        EditText etPropertyTitle = (EditText) view.findViewById(R.id.et_property_title);
        LinearLayout llChangeType = (LinearLayout) view.findViewById(R.id.ll_change_type);
        TextView tvType = (TextView) view.findViewById(R.id.tv_type);
        RelativeLayout rlProperty = (RelativeLayout) view.findViewById(R.id.rl_property);
        RelativeLayout rlAddlayout = (RelativeLayout) view.findViewById(R.id.rl_addlayout);

        // 最后一行为添加按钮
        if(position == properties.size()){
            rlAddlayout.setVisibility(View.VISIBLE);
            // INVISIBLE hides the property part but keeps its space in the layout, unlike GONE.
            rlProperty.setVisibility(View.INVISIBLE);
            rlAddlayout.setOnClickListener(onAddClickListener);
        }else {
            rlAddlayout.setVisibility(View.INVISIBLE);
            rlProperty.setVisibility(View.VISIBLE);
            final Property property = properties.get(position);
            ivDeleteProperty.setTag(property);
            ivDeleteProperty.setOnClickListener(onDeleteClickListener);
            etPropertyTitle.setText(property.getTitle());
            // The label defaults to the text string; "NUM" and "DATE" switch it, and any other
            // type value keeps the text label.
            String type = context.getString(R.string.property_text);
            if(!property.getType().equals("TEXT")){
                if(property.getType().equals("NUM")){
                    type = context.getString(R.string.property_num);
                }else if(property.getType().equals("DATE")){
                    type = context.getString(R.string.property_date);
                }
            }
            if(property.isRequired()){
                tvType.setText(type + context.getString(R.string.isrequired));
            }else {
                tvType.setText(type);
            }


            etPropertyTitle.setTag(property);
            etPropertyTitle.setOnFocusChangeListener(onFocusChangeListener);
            // The watcher is added after setText, so filling in the stored title does not trigger
            // it; from then on every edit is copied untrimmed into the Property, and getProperties
            // sees the current title even if the field never loses focus.
            etPropertyTitle.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    property.setTitle(s.toString());
                }

            });

            llChangeType.setTag(property);
            llChangeType.setOnClickListener(onChangeTypeClickListener);
        }

        return view;
    }

    static class ViewHolder {
        ImageView ivDeleteProperty;
        TextView etPropertyTitle;
        LinearLayout llChangeType;
        TextView tvType;
        RelativeLayout rlProperty;
        RelativeLayout rlAddlayout;
    }

    /**
     * Creates the list if it is null, then appends and refreshes so the new row appears.
     */
    public void addView(Property property){
        if(properties == null){
            properties = new ArrayList<>();
        }
        properties.add(property);
        notifyDataSetChanged();
    }

    public void reMoveView(Property property){
        if(properties != null){
            properties.remove(property);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns true as soon as one title is null or empty, e.g. titles "a" and "" give true; an
     * empty list gives false. A title of only spaces counts as present unless focus loss has
     * already trimmed it.
     */
    public boolean checkProperty(){
        if(properties == null){
            properties = new ArrayList<>();
        }
        for(Property property : properties){
            if(TextUtils.isEmpty(property.getTitle())){
                return true;
            }
        }
        return false;
    }

    public ArrayList<Property> getProperties() {
        return properties;
    }

    /**
     * Replaces the backing list without refreshing or adding a blank row, unlike the constructor;
     * the view updates only on the next notifyDataSetChanged.
     */
    public void setProperties(ArrayList<Property> properties) {
        this.properties = properties;
    }
}
