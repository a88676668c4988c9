/*
 * Turns material events into tech events reported under the entity's expose position, with the
 * entity or material as the detail text.
 */
package com.cy.common.base.adupload.bean

import com.cy.common.base.adupload.AbsAdMaterial
import com.cy.common.base.creative.IAdEntity
import com.cy.common.base.tech.TechEventManager

/** Technical trace of reading ad material. */
class AdUploadTechTrace {
    companion object {
        fun reportTryGetAdMaterial(entity: IAdEntity?) {
            // With a null entity, the position is null and the detail is the text null.
            TechEventManager.reportByPos(entity?.exposePos, "try_get_ad_material", entity.toString())
        }

        fun reportGetAdMaterialSuc(material: AbsAdMaterial) {
            TechEventManager.reportByPos(material.adEntity?.exposePos, "get_ad_material_suc", material.toLogString())
        }

        fun reportMaterialFailure(entity: IAdEntity?, cause: String?) {
            TechEventManager.reportByPos(entity?.exposePos, "get_ad_material_fail", "$entity: $cause")
        }
    }
}
