/*
 * Plugs a Gear into the shared MakeThingActivity by passing it to the superclass constructor.
 */
package jp.nortatra.makegear;

import jp.nortatra.makething.MakeThingActivity;

public class MakeGearActivity extends MakeThingActivity {
    private static final String TAG = "MakeGearActivity";

    /**
     * メインコンストラクタ
     */
    public MakeGearActivity() {
        super(new Gear());
    }
}
