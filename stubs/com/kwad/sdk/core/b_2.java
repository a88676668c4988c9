// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.core.b_2, an SDK-internal JSON-able type).
package com.kwad.sdk.core;

import org.json.JSONObject;

public interface b_2 {
    JSONObject toJson();
}
