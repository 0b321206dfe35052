/*
 * Feeds a list view with the agents held by AgentManager, one AgentItemView per agent showing its
 * name, address, thumbnail and distance. Tapping a row records that agent as AgentManager's
 * current item and then posts it on MainBus, so listeners reading the manager see the same agent
 * the event carries.
 */
package com.pelreria.kaybee.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelreria.kaybee.manager.AgentManager;
import com.pelreria.kaybee.manager.bus.MainBus;
import com.pelreria.kaybee.model.MapClusterItem;
import com.pelreria.kaybee.view.AgentItemView;

import java.util.List;

public class AgentListViewAdapter extends BaseAdapter {

    private List<MapClusterItem> agentList;
    private int lastPosition = -1;

    public AgentListViewAdapter() {
        super();
        // Fetched once, in the constructor; getCount and getView read this field rather than
        // asking AgentManager again.
        agentList = AgentManager.getInstance().getDao();
    }

    @Override
    public int getCount() {
        return agentList.size();
    }

    @Override
    public Object getItem(int position) {
        return agentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AgentItemView item;

        if (convertView != null) {
            // The cast relies on every row this adapter returns being an AgentItemView, which
            // getView guarantees.
            item = (AgentItemView) convertView;
        } else {
            item = new AgentItemView(parent.getContext());
        }

        final MapClusterItem c = agentList.get(position);

        item.setName(c.name);
        item.setAddress(c.address);
        item.setProfile(c.thumbnail);
        item.setDistance(c.getDistance());

        if (position > lastPosition) {
            lastPosition = position;
        }


        // A new listener is set on each bind so a recycled row reports the agent now at its
        // position, not the one it showed before.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgentManager.getInstance().setCurrentAgentItem(c);
                MainBus.getInstance().post(c);
            }
        });

        return item;
    }
}
