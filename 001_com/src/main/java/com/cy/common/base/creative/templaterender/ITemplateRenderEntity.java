package com.cy.common.base.creative.templaterender;

import android.content.Context;
import android.view.View;

import com.cy.common.base.creative.IAdEntity;

/** A loaded ad the network lays out itself. */
public interface ITemplateRenderEntity extends IAdEntity {
    View getTemplateView(Context context);
}
