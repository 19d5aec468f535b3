/*
 * Supplies an AdapterView with one row per expense log entry, each showing an icon, a type label
 * and a cost prefixed by the currency unit. getView inflates or reuses a row, keeps its three
 * views in a holder stored as the view's tag, then picks the icon and label from the entry's log
 * type. Types 0, 1 and 2 map to fixed fuel, service and repair resources, and any other type is
 * looked up in otherTypeList by the entry's other-type key. The caller supplies the entries, the
 * type list, the currency unit, the decimal places and whether type 0 reads as fuel or energies.
 */
package com.velrevio.autoexpense.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.entity.ZTB_FUEL;
import com.velrevio.autoexpense.entity.ZTB_LOGBASE;
import com.velrevio.autoexpense.entity.ZTB_OTHER;
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE;
import com.velrevio.autoexpense.entity.ZTB_REPAIR;
import com.velrevio.autoexpense.entity.ZTB_SERVICE;
import com.velrevio.autoexpense.utils.SystemUtil;

import java.util.ArrayList;

public class HomeExpensesAdapter extends BaseAdapter {
    int numLength = 0;
    ArrayList<ZTB_LOGBASE> otherList;
    Context mContext;
    ArrayList<ZTB_OTHERTYPE> otherTypeList;
    ArrayList<ZTB_OTHER> tempList;
    ArrayList<ZTB_REPAIR> repairList;
    ArrayList<ZTB_SERVICE> serviceList;
    ArrayList<ZTB_FUEL> fuelList;
    int fuelIndex = 0;
    int serviceIndex = 1;
    int repairIndex = 2;
    int[] imgArray;
    String moneyUnit = "";
    double fuelCost, serviceCost, repairCost;
    double otherCost;
    int otherType;
    HomeExpensesAdapterHolder adapterHolder;
    boolean isFuel = true;

    /**
     * Leaves otherList null, so getCount would throw if this adapter is attached without the full
     * constructor.
     */
    public HomeExpensesAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * length is the number of decimal places used for costs, and isFuel chooses the type 0 label.
     */
    public HomeExpensesAdapter(Context mContext, ArrayList<ZTB_LOGBASE> otherList, ArrayList<ZTB_OTHERTYPE> otherTypeList, String moneyUnit, int length, boolean isFuel) {
        this(mContext);
        this.otherList = otherList;
        this.numLength = length;
        this.moneyUnit = moneyUnit;
        this.otherTypeList = otherTypeList;

        // Indexed by an other-type's icon index, so index 1 gives the car wash icon; an index
        // outside 0 to 14 throws ArrayIndexOutOfBoundsException.
        imgArray = new int[]{R.drawable.icon_park2x, R.drawable.icon_car_wash2x, R.drawable.icon_inspection2x, R.drawable.icon_ticket2x, R.drawable.icon_insurance2x, R.drawable.icon_toll2x, R.drawable.icon_decorate2x, R.drawable.icon_wrecker2x, R.drawable.icon_electricity2x, R.drawable.icon_shopping2x, R.drawable.icon_child2x, R.drawable.icon_camera2x, R.drawable.icon_tip2x, R.drawable.icon_tax2x, R.drawable.icon_question2x};

        this.isFuel = isFuel;

         }

    @Override
    public int getCount() {
        return otherList.size();
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null) {
            view = convertView;
            // A reused row already carries the holder set on it when it was first inflated, so its
            // child views are not looked up again.
            adapterHolder = (HomeExpensesAdapterHolder) view.getTag();
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.homeexpenseitem_llayout, parent, false);
            adapterHolder = new HomeExpensesAdapterHolder(view);
            view.setTag(adapterHolder);
        }

        if (otherList.get(position).getZlOG_TYPE() == 0) {
            adapterHolder.selectIv.setImageDrawable(mContext.getDrawable(R.drawable.icon_fuel2x));
            if (isFuel)
                adapterHolder.typeTv.setText(mContext.getString(R.string.Fuel));
            else
                adapterHolder.typeTv.setText(mContext.getString(R.string.Energies));
        } else if (otherList.get(position).getZlOG_TYPE() == 1) {
            adapterHolder.selectIv.setImageDrawable(mContext.getDrawable(R.drawable.icon_service2x));
            adapterHolder.typeTv.setText(mContext.getString(R.string.Service));
        } else if (otherList.get(position).getZlOG_TYPE() == 2) {
            adapterHolder.selectIv.setImageDrawable(mContext.getDrawable(R.drawable.icon_repair_type2x));
            adapterHolder.typeTv.setText(mContext.getString(R.string.Repair));
        } else {
            // Rows of any type other than 0, 1 or 2 must be ZTB_OTHER instances, or the cast below
            // throws ClassCastException.
            for (int i = 0; i < otherTypeList.size(); i++) {
                // Uses the first type whose primary key equals the entry's other-type key; if none
                // matches, the icon and label are not set here and keep what the reused row last
                // showed.
                if (((ZTB_OTHER) otherList.get(position)).getZREL_OTHERTYPE() == otherTypeList.get(i).getZ_PK()) {
                    adapterHolder.selectIv.setImageDrawable(mContext.getDrawable(imgArray[otherTypeList.get(i).getZICONINDEX()]));
                    adapterHolder.typeTv.setText(otherTypeList.get(i).getZTYPENAME());
                    break;
                }
            }
        }

        // The cost goes to SystemUtil.roundToScale as a string together with numLength, and
        // moneyUnit is put in front of the result.
        adapterHolder.priceTv.setText(moneyUnit + SystemUtil.roundToScale(String.valueOf(otherList.get(position).getZCOST()), numLength));


        return view;
    }

    class HomeExpensesAdapterHolder {
        TextView priceTv;
        TextView typeTv;
        ImageView selectIv;

        public HomeExpensesAdapterHolder(View view) {
            priceTv = view.findViewById(R.id.homeexpensesprice_tv);
            typeTv = view.findViewById(R.id.homeexpensestype_tv);
            selectIv = view.findViewById(R.id.homeexpenses_iv);
        }
    }
}
