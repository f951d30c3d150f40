/*
 * Shows the avatar, nickname and area of the first user in a search result received under
 * "searchResult", and passes the same result on to HXFriendApplyActivity when the add-friend
 * button is pressed. initData must run before initView, which reads response at once to fill the
 * views.
 */
package com.velmefen.ypk.ui.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.shaun.entity.HXSearchFriendResponse;
import com.velmefen.ypk.zxing.view.CircleImageView;
import com.squareup.picasso.Picasso;

public class HXUserInfoActivity extends Activity {

    private LinearLayout back;
    private Button addFreined;
    private CircleImageView avatar;
    private TextView name;
    private TextView area;
    private HXSearchFriendResponse response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hx_userinfo);
        initData();
        initView();
    }

    private void initView() {
        addFreined = (Button)findViewById(R.id.btn_add_friend);
        addFreined.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HXUserInfoActivity.this,HXFriendApplyActivity.class);
                intent.putExtra("searchResult", response);
                startActivity(intent);
            }
        });

        back = (LinearLayout)findViewById(R.id.lilyBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        avatar = (CircleImageView)findViewById(R.id.iv_avatar);
        // The avatar URL is the response's image domain followed by the user's avatar path; the
        // default avatar shows until Picasso loads the image into the view.
        Picasso.with(this).load(response.getImageDomain()+response.getData().get(0).getAvatar()).placeholder(R.drawable.hx_ic_default_avatar).into(avatar);
        name = (TextView)findViewById(R.id.tv_name);
        // A null nickname or area leaves the text the layout already gives that view.
        if(response.getData().get(0).getNickname()!=null)
        name.setText(response.getData().get(0).getNickname());
        area = (TextView)findViewById(R.id.tv_area);
        if(response.getData().get(0).getArea()!=null)
        area.setText(response.getData().get(0).getArea());
    }

    private void initData() {
        response = (HXSearchFriendResponse)getIntent().getSerializableExtra("searchResult");
    }
}
