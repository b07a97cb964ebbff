package com.sylano.gauges;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.Collections;

final  class SortLongClickListener implements AdapterView.OnItemLongClickListener {
final MeterGaugeBaseNew owner;

SortLongClickListener (MeterGaugeBaseNew owner) {
	this.owner=owner;
}

            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int position,
                                           long id) {

                ArrayAdapter adapter=(ArrayAdapter)parent.getAdapter();
                if(adapter!=null && !adapter.isEmpty()){
                	
              	// The pressed reading is kept so it can be found again after the sort moves it.
              	GaugeReading rd=(GaugeReading) owner.history.get(position);
                	int p0=owner.history.indexOf(rd);
                	owner.historyComparator.prepare();
                	                  	
                	String pref="Sorted by : ";
                	
                	// Keys 1 to 4 name the pressed reading's column text; unknown keys add no
                	// name.
                	switch(owner.historyComparator.sortKey){
                	case 0:
                		pref=pref+"Date";
                		break;
                	case 1:
                		pref=pref+rd.firstLabel.trim();
                		break;
                	case 2:
                		pref=pref+rd.secondLabel.trim();
                		break;
                	case 3:
                		pref=pref+rd.thirdLabel.trim();
                		break;
                	case 4:
                		pref=pref+rd.fourthLabel.trim();
                		break;
                	default:
                		break;
                	}
                	
                	Collections.sort(owner.history, owner.historyComparator);                		
                	
                	
                	adapter.notifyDataSetChanged();
                	Toast.makeText(owner.getContext(), pref, Toast.LENGTH_SHORT).show();

                	
                	// Moves the check mark from the old index to the reading's new index.
                	owner.historyView.setItemChecked(p0, false);  
                	int p=owner.history.indexOf(rd);
                	
                	owner.historyView.setItemChecked(p, true);
                	owner.showDetails(rd);
                	
                	// Scrolls so the reading sits 15 px below the top.
                	owner.historyView.setSelectionFromTop(p, 15);
                	// true consumes the long press; a null or empty adapter leaves it unhandled.
                	return true;	
                } else {
                return false;
                }
            }

        }
