/*
 * Describes one image effect by id, texts, parameter list and flags. The package-level setters
 * each update one field and return the same object, so a definition can be built in one chained
 * expression. Subclasses with an intrinsic implementation override setIntrinsicParameters and
 * runIntrinsic, which do nothing here. isPremium(ParamValues) judges one built-in effect by its
 * current parameter values and every other effect by the stored flag.
 */
package pl.y0.mandelbrotbrowser.location.effect;

import android.graphics.Bitmap;
import android.renderscript.Allocation;

import java.util.LinkedList;
import java.util.Vector;

import pl.y0.mandelbrotbrowser.compute.Request;
import pl.y0.mandelbrotbrowser.location.param.ParamValues;
import pl.y0.mandelbrotbrowser.location.param.Parameter;
import pl.y0.mandelbrotbrowser.mblan.TypedValue;

@SuppressWarnings("unused")
public class Effect {
    public static final int MAX_EFFECT_PARAM_COUNT = 7;

    public enum RandomizeGroup {
        A(4), B(4), C(2), D(1);

        public int weight;
        RandomizeGroup(int weight) {
            this.weight = weight;
        }
    }

    public Bitmap thumbnail = null;
    public int effectId;
    public String name;
    public String description;
    public LinkedList<Parameter> parameters = new LinkedList<>();
    public boolean resetAction = true;
    public boolean isDistortion = false;
    RandomizeGroup randomizeGroup = RandomizeGroup.A;
    public boolean intrinsic = false;
    public boolean usesElevation = false;

    Effect(int effectId, String name, String description) {
        this.effectId = effectId;
        this.name = name;
        this.description = description;
    }

    Effect addParameter(Parameter parameter) {
        parameters.add(parameter);
        return this;
    }

    Effect enableResetAction() {
        resetAction = true;
        return this;
    }

    Effect setIntrinsicImplementation() {
        intrinsic = true;
        return this;
    }

    Effect setUsesElevation() {
        usesElevation = true;
        return this;
    }

    Effect setIsDistortion() {
        isDistortion = true;
        return this;
    }

    /**
     * Defaults to true, so an effect is premium unless setIsPremium(false) is called.
     */
    private boolean mIsPremium = true;
    Effect setIsPremium(boolean isPremium) {
        mIsPremium = isPremium;
        return this;
    }

    Effect setRandomizeGroup(RandomizeGroup randomizeGroup) {
        this.randomizeGroup = randomizeGroup;
        return this;
    }

    public boolean isPremium() {
        return mIsPremium;
    }

    /**
     * Only the LIGHT_DIST built-in is judged by values: it counts as premium once any parameter
     * other than indices 0 and 3 differs from its default. Changing only parameter 3 keeps it
     * free, while changing parameter 1 makes it premium. Assumes getValues returns one value per
     * parameter, in the same order.
     */
    public boolean isPremium(ParamValues effectParams) {
        if ( this == BuiltInEffect.LIGHT_DIST.effect ) {
            Vector<TypedValue> currentParams = effectParams.getValues(this.parameters);
            for ( int i = 0 ; i < this.parameters.size() ; i++ ) {
                if ( i == 0 || i == 3 ) { continue; }
                if ( currentParams.get(i).equals(parameters.get(i).getDefaultValue()) == false ) {
                    return true;
                }
            }
            return false;
        }
        return mIsPremium;
    }

    /**
     * No-op defaults for effects without an intrinsic implementation; an overriding subclass sets
     * the script inputs here, before runIntrinsic is called.
     */
    public void setIntrinsicParameters(Request request) { }

    public void runIntrinsic(Allocation inBuffer, Allocation outBuffer) { }
}
