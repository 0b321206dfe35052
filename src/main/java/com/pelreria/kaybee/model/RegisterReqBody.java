/*
 * Request body holding a device token, an empty user id and a platform id read from integer
 * resources. The constructor needs Contextor to already hold a context.
 */
package com.pelreria.kaybee.model;

import com.pelreria.kaybee.R;
import com.pelreria.kaybee.manager.Contextor;

public class RegisterReqBody {

    private String deviceToken;
    private String userId;
    private int platformId;

    public RegisterReqBody(String token) {
        this.deviceToken = token;
        this.platformId = Contextor.getInstance().getContext()
                .getResources().getInteger(R.integer.platform_id);
        this.userId = "";
    }
}
