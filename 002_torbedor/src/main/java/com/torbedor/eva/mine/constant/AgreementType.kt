package com.torbedor.eva.mine.constant

/** The agreements the agreement text links to. */
enum class AgreementType {
    USER_AGREEMENT,
    PRIVACY_AGREEMENT,
}
