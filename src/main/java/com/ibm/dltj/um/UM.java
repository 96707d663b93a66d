/*
 * Deprecated type that declares no members of its own beyond what FeatureSetGloss.FeatureTags
 * supplies.
 */
package com.ibm.dltj.um;

import com.ibm.dltj.gloss.FeatureSetGloss;

@Deprecated
public class UM
    implements FeatureSetGloss.FeatureTags
{
    static String getCopyright()
    {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
    }
}
