/*
 * Holds one fractal's definition, built-in or custom: its formula source, escape and smoothing
 * modes, parameters, zoom limits, default view, Julia settings and premium mode. Definitions are
 * assembled through package-level setters that each return the same object. The copy constructor
 * and copyDefinition duplicate a definition, turning a simple formula into advanced source when
 * the target is advanced. The MbLan program is compiled on the first getProgram call and cached in
 * mProgram. Custom fractals round-trip through toJSON and customFromJSON, and premium checks
 * combine the PremiumMode with, for built-ins, the current parameter values.
 */
package pl.y0.mandelbrotbrowser.location.fractal;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import pl.y0.mandelbrotbrowser.JSONShare;
import pl.y0.mandelbrotbrowser.compute.LongDouble;
import pl.y0.mandelbrotbrowser.location.PremiumMode;
import pl.y0.mandelbrotbrowser.location.param.ParamValues;
import pl.y0.mandelbrotbrowser.location.param.Parameter;
import pl.y0.mandelbrotbrowser.mblan.MbLanSyntaxErrorException;
import pl.y0.mandelbrotbrowser.mblan.Program;
import pl.y0.mandelbrotbrowser.mblan.TypedValue;

@SuppressWarnings("unused")
public class Fractal implements JSONShare.JSONable {
    public static final int MIN_CUSTOM_SIZE = 128;
    public static final int LEGACY_MAX_PICTURE_SIZE = 2048;
    public static final int MAX_PICTURE_SIZE = 4096;
    public static final int MAX_ADJUST_SIZE = 256;
    public static final double MAX_ZOOM = 1e300;

    public static final int LD_PRECISION = 32;

    public enum Type {
        BUILTIN, CUSTOM
    }

    public enum DefinitionType {
        /** Simple define these fields: z0Expression, fractalExpression */
        SIMPLE,
        /** Advanced define these field: initSourceCode, iterationSourceCode, finalizeSourceCode */
        ADVANCED,
        /** Used only for pure java fractal formulas */
        NONE
    }

    public enum EscapeType {
        /**
         * renderScriptId is what getRenderScriptId returns for fractals that are not natively
         * implemented, for example 40 for a divergence fractal.
         */
        DIVERGENCE(40), CONVERGENCE(41), CUSTOM(42);

        public int renderScriptId;
        EscapeType(int renderScriptId) {
            this.renderScriptId = renderScriptId;
        }

        /**
         * Linear search by declaration position; an ordinal with no constant, such as 3 or -1,
         * throws a RuntimeException rather than returning null.
         */
        public static EscapeType fromOrdinal(int ordinal) {
            for ( EscapeType st : EscapeType.values() ) {
                if ( st.ordinal() == ordinal ) {
                    return st;
                }
            }
            throw new RuntimeException("Unexpected Fractal.EscapeType ordinal");
        }
    }

    public enum SmoothType {
        BUILTIN, CUSTOM, NONE;

        public static SmoothType fromOrdinal(int ordinal) {
            for ( SmoothType st : SmoothType.values() ) {
                if ( st.ordinal() == ordinal ) {
                    return st;
                }
            }
            throw new RuntimeException("Unexpected Fractal.SmoothType ordinal");
        }
    }

    /**
     * ONLY makes setJuliaSupport switch the default Julia mode on, and setJuliaModeDefault refuses
     * to enable Julia mode under NO or to disable it under ONLY.
     */
    public enum JuliaSupport { YES, NO, ONLY }

    public enum RandomizeGroup {
        A(20), B(8), C(2), D(1);

        public int weight;
        RandomizeGroup(int weight) {
            this.weight = weight;
        }
    }

    /**
     * Field initializers run before this body, so setLongDoubleSupported(false) sees maxZoom at
     * MAX_ZOOM and lowers it to maxDoubleZoom(). Custom fractals thus start at zoom 1.0 with that
     * cap, while built-ins keep the field defaults.
     */
    public Fractal(Type type, DefinitionType definitionType, int fractalId, String name, String description) {
        this.type = type;
        this.definitionType = definitionType;
        this.fractalId = fractalId;
        this.name = name;
        this.description = description;
        if ( type == Type.CUSTOM ) {
            setDefaultZoom(1.0);
            setLongDoubleSupported(false);
        }
    }

    /**
     * definitionType is copied before copyDefinition runs, so that call takes the same-type branch
     * and copies every formula field. Parameters and maxRange become new objects while the bitmaps
     * are shared. Julia settings, premium mode, randomize group and the compiled program are not
     * copied and start from their field defaults, so the copy compiles its own program on first
     * use.
     */
    public Fractal(final Fractal other) {
        fractalId = other.fractalId;
        type = other.type;
        definitionType = other.definitionType;
        nativeImplementation = other.nativeImplementation;
        name = other.name;
        description = other.description;
        copyDefinition(other);
        longDoubleSupported = other.longDoubleSupported;
        minZoom = other.minZoom;
        maxZoom = other.maxZoom;
        defaultZoom = other.defaultZoom;
        defaultX = other.defaultX;
        defaultY = other.defaultY;
        maxRange = new LongDouble(other.maxRange);
        clipOutOfRange = other.clipOutOfRange;
        defaultPaletteNumber = other.defaultPaletteNumber;
        iconBitmap = other.iconBitmap;
        thumbnailBitmap = other.thumbnailBitmap;
    }

    public Type type;
    public DefinitionType definitionType;
    public int fractalId;
    public boolean nativeImplementation = false;  // true - implemented as Java function / native code method; false - implemented by MbLan code
    public String name;
    public String description;

    public String z0Expression;
    public String fractalExpression;
    public String initSourceCode;
    public String iterationSourceCode;
    public String finalizeSourceCode;
    public String exponentExpression;
    public String bailoutExpression;
    public JuliaSupport juliaSupport = JuliaSupport.YES;
    public boolean defaultJuliaMode = false;
    public double defaultJuliaX = 1.0;
    public double defaultJuliaY = 1.0;
    public SmoothType smoothType = SmoothType.BUILTIN;
    public Fractal.EscapeType escapeType = Fractal.EscapeType.DIVERGENCE;
    public LinkedList<Parameter> parameters = new LinkedList<>();
    public boolean longDoubleSupported = true;
    public double minZoom = 0.01;
    public double defaultZoom = 1;
    public double maxZoom = MAX_ZOOM;
    public double defaultX = 0;
    public double defaultY = 0;
    /**
     * setMinZoom replaces this with 2 / minZoom; with the default minZoom of 0.01 that also gives
     * 200.
     */
    public LongDouble maxRange = new LongDouble(LD_PRECISION, 200.0);
    public boolean clipOutOfRange = false;
    public int defaultPaletteNumber = 0;
    /**
     * NO by default; setPremiumMode changes it, and both isPremium overloads and
     * areFractalParamsPremium read it.
     */
    private PremiumMode mPremiumMode = PremiumMode.NO;
    public BitmapDrawable iconBitmap = null;
    private static final String JSON_FRACTAL_ID = "fractalId";
    private static final String JSON_DEFINITION_TYPE = "definitionType";
    private static final String JSON_NAME = "name";
    private static final String JSON_DESCRIPTION = "description";
    private static final String JSON_SEED = "seed";
    private static final String JSON_FRACTAL_EXPRESSION = "fractalExpression";
    private static final String JSON_INIT_CODE = "initCode";
    private static final String JSON_ITERATION_CODE = "iterationCode";
    private static final String JSON_FINALIZE_CODE = "finalizeCode";
    private static final String JSON_SMOOTH_TYPE = "smoothType";
    private static final String JSON_ESCAPE_TYPE = "escapeType";
    private static final String JSON_PARAMETERS = "parameters";

    /**
     * Volatile, so a bitmap assigned on one thread becomes visible to reads on other threads
     * without locking.
     */
    public volatile Bitmap thumbnailBitmap = null;
    public RandomizeGroup randomizeGroup = RandomizeGroup.A;

    // lazy variables
    Program mProgram = null;
    public boolean changed = false;

    public boolean isPremium() {
        return mPremiumMode.isPremium();
    }

    public PremiumMode getPremiumMode() {
        return mPremiumMode;
    }

    @SuppressWarnings("SameParameterValue")
    static Fractal createBuiltIn(int id, boolean isNativeImplementation, String name, String description) {
        Fractal result = new Fractal(Type.BUILTIN, DefinitionType.NONE, id, name, description);
        result.nativeImplementation = isNativeImplementation;
        return result;
    }

    @SuppressWarnings("SameParameterValue")
    Fractal setLongDoubleSupported(boolean longDoubleSupported) {
        this.longDoubleSupported = longDoubleSupported;
        if ( !longDoubleSupported ) {
            this.maxZoom = Math.min(this.maxZoom, Fractal.maxDoubleZoom());
        }
        return this;
    }

    Fractal addParameter(Parameter parameter) {
        parameters.add(parameter);
        return this;
    }

    /**
     * Also resets defaultZoom and maxRange, so a setDefaultZoom call must come after this one to
     * take effect. For example, minZoom 0.5 gives defaultZoom 0.5 and maxRange 2 / 0.5 = 4.
     */
    Fractal setMinZoom(double zoom) {
        minZoom = zoom;
        defaultZoom = minZoom;
        maxRange = new LongDouble(LD_PRECISION, 2.0 / minZoom);
        return this;
    }

    @SuppressWarnings("SameParameterValue")
    Fractal setDefaultZoom(double zoom) {
        defaultZoom = zoom;
        return this;
    }

    Fractal setMaxZoom(double zoom) {
        maxZoom = zoom;
        return this;
    }

    Fractal setClipOutOfRange(boolean clip) {
        clipOutOfRange = clip;
        return this;
    }

    Fractal setDefaultPalette(int paletteNumber) {
        defaultPaletteNumber = paletteNumber;
        return this;
    }

    Fractal setDefaultPosition(double x, double y) {
        defaultX = x;
        defaultY = y;
        return this;
    }

    Fractal setJuliaSupport(JuliaSupport support) {
        juliaSupport = support;
        // Other support values leave defaultJuliaMode as it was.
        if ( support == JuliaSupport.ONLY ) {
            defaultJuliaMode = true;
        }
        return this;
    }

    Fractal setJuliaModeDefault(boolean enabled) {
        // && binds tighter than ||, so this throws when enabling under NO or disabling under ONLY.
        // Call setJuliaSupport first, since the check reads the current support value.
        if ( juliaSupport == JuliaSupport.NO && enabled || juliaSupport == JuliaSupport.ONLY && !enabled )
            throw new RuntimeException("Illegal setJuliaModeDefault() call");
        defaultJuliaMode = enabled;
        return this;
    }

    Fractal setJuliaDefaultXY(double x, double y) {
        defaultJuliaX = x;
        defaultJuliaY = y;
        return this;
    }

    Fractal setPremiumMode(PremiumMode premiumMode) {
        mPremiumMode = premiumMode;
        return this;
    }

    Fractal setRandomizeGroup(RandomizeGroup randomizeGroup) {
        this.randomizeGroup = randomizeGroup;
        return this;
    }

    // IMPORTANT: keep copyDefinition method up to date with Fractal params!

    // Simple fractals are defined only by a seed and an iteration expression;
    // copyDefinition converts them to init and iteration source code when needed.
    Fractal setSimpleDefinition(EscapeType escapeType, String z0Expression, String fractalExpression) {
        // smoothType is left as it was, unlike in setAdvancedDefinition.
        this.definitionType = DefinitionType.SIMPLE;
        this.escapeType = escapeType;
        this.z0Expression = z0Expression;
        this.fractalExpression = fractalExpression;
        return this;
    }

    Fractal setAdvancedDefinition(EscapeType escapeType, SmoothType smoothType, String initSourceCode, String iterationSourceCode, String finalizeSourceCode) {
        this.definitionType = DefinitionType.ADVANCED;
        this.escapeType = escapeType;
        this.smoothType = smoothType;
        this.initSourceCode = initSourceCode;
        this.iterationSourceCode = iterationSourceCode;
        this.finalizeSourceCode = finalizeSourceCode;
        return this;
    }

    /**
     * Escape and smooth types are always copied. With equal definition types every formula field
     * is copied. An ADVANCED target taking a SIMPLE source gets each expression converted to an
     * assignment to z; the seed is skipped when it is the text "0" and finalizeSourceCode is left
     * untouched. Any other combination, such as SIMPLE from ADVANCED, throws before the parameters
     * are touched. Otherwise the parameter list is rebuilt from copies of the other fractal's
     * parameters.
     */
    void copyDefinition(final Fractal other) {
        smoothType = other.smoothType;
        escapeType = other.escapeType;
        if ( definitionType == other.definitionType ) {
            z0Expression = other.z0Expression;
            bailoutExpression = other.bailoutExpression;
            exponentExpression = other.exponentExpression;
            fractalExpression = other.fractalExpression;
            initSourceCode = other.initSourceCode;
            iterationSourceCode = other.iterationSourceCode;
            finalizeSourceCode = other.finalizeSourceCode;
        } else if ( definitionType == DefinitionType.ADVANCED && other.definitionType == DefinitionType.SIMPLE ) {
            if ( !other.z0Expression.equals("0") ) {
                initSourceCode = Program.convertFormulaToAssignment("z", other.z0Expression);
            }
            iterationSourceCode = Program.convertFormulaToAssignment("z", other.fractalExpression);
        } else {
            throw new RuntimeException("Invalid Fractal.copyDefinition call");
        }
        parameters = new LinkedList<>();
        for ( Parameter param : other.parameters ) {
            parameters.add(new Parameter(param));
        }
    }

    boolean hasEquivalentDefinition(final Fractal other) {
        // Definition type, escape type and parameter lists must all match before any formula text
        // is compared.
        if ( definitionType != other.definitionType || escapeType != other.escapeType || !Parameter.areParameterListsEquivalent(parameters, other.parameters) ) {
            return false;
        }
        if ( definitionType == DefinitionType.SIMPLE ) {
            if ( !z0Expression.equals(other.z0Expression) || !fractalExpression.equals(other.fractalExpression) ) {
                return false;
            }
        } else {
            if ( smoothType != other.smoothType || !initSourceCode.equals(other.initSourceCode) ||
                    !iterationSourceCode.equals(other.iterationSourceCode) || !finalizeSourceCode.equals(other.finalizeSourceCode)) {
                return false;
            }

        }
        return true;
    }

    public boolean isLyapunov() {
        // Recognised only by a built-in name starting with "Lyapunov"; a custom fractal with such
        // a name returns false.
        return type == Type.BUILTIN && name.startsWith("Lyapunov");
    }

    public static double maxDoubleZoom() {
        // 4 * 2^51 / 4096 = 2^53 / 2^12 = 2^41, about 2.2e12; setLongDoubleSupported(false) uses
        // this as the cap on maxZoom.
        return 4 * Math.pow(2.0, 51.0) / Fractal.MAX_PICTURE_SIZE;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isBonus() {
        return name.startsWith("Bonus");
    }

    public int getRenderScriptId() {
        // Native fractals are identified by their own id, MbLan ones only by escape type, so two
        // custom divergence fractals both give 40.
        return nativeImplementation ? fractalId : escapeType.renderScriptId;
    }

    @Override
    public String toString() {
        // Built-ins delegate to the FractalManager entry for their id. Custom ones give, for
        // example, "CUSTOM7" for id 7, and Locale.US keeps the digits ASCII.
        if (type == Type.BUILTIN) {
            return FractalManager.getBuiltInFractalById(fractalId).toString();
        } else {
            return String.format(Locale.US, "CUSTOM%d", fractalId);
        }
    }

    public Program getProgram() {
        // Compiled once and then cached. A syntax error here becomes an unchecked
        // RuntimeException, so package code that must handle bad source should call compile()
        // directly.
        if ( mProgram == null ) {
            try {
                compile();
            } catch (MbLanSyntaxErrorException mbLanSyntaxErrorException) {
                throw new RuntimeException( String.format("Unexpected fractal compilation error: %s", mbLanSyntaxErrorException.getMessage()) );
            }
        }
        return mProgram;
    }

    void compile() throws MbLanSyntaxErrorException {
        if ( definitionType == DefinitionType.SIMPLE ) {
            // Divergence fractals pass 2e8 as the threshold; convergence and custom escape types
            // both pass 1e-14.
            double escapeThreshold = ( escapeType == EscapeType.DIVERGENCE ) ? 2 * 100000000 : 1e-14;
            mProgram = Program.createSimpleFractal(z0Expression, escapeThreshold, fractalExpression, parameters);
        } else {
            // Every non-SIMPLE type ends up here, NONE included; the last argument is true only
            // for SmoothType.CUSTOM.
            mProgram = Program.createAdvancedFractal(initSourceCode, iterationSourceCode, finalizeSourceCode, parameters, smoothType == SmoothType.CUSTOM );
        }
    }

    public String getDescription() {
        if ( type == Type.BUILTIN ) {
            return description;
        } else {
            // Custom fractals show their formula text on one line: a two-line formula comes back
            // with a space in place of the line break.
            return ( definitionType == Fractal.DefinitionType.SIMPLE ? fractalExpression : iterationSourceCode ).replace('\n',' ');
        }
    }

    // just a build-in fractal with some premium parameter values
    public boolean areFractalParamsPremium() {
        // True for any built-in whose premium mode is not NO, whatever the parameter values.
        return type == Type.BUILTIN && mPremiumMode != PremiumMode.NO;
    }

    // effectParams must be compatible with fractal's parameters, not effect's
    public boolean isPremium(ParamValues effectParams) {
        // Only a built-in that is not premium outright but has a premium mode is judged by its
        // values. Any parameter that differs from its default makes it premium, and all-default
        // values keep it free. Assumes getValues yields one value per fractal parameter, in order.
        if ( !isPremium() && areFractalParamsPremium() ) {  // if fractal ain't premium, then at least some param values must be non-default
            Vector<TypedValue> currentParams = effectParams.getValues(this.parameters);
            for ( int i = 0 ; i < this.parameters.size() ; i++ ) {
                if ( currentParams.get(i).equals(parameters.get(i).getDefaultValue()) == false ) {
                    return true;  // found at least one param with non-default value
                }
            }
            return false;
        }
        return isPremium();
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // SIMPLE fractals store the seed and expression, and every other type stores the three
        // source blocks, matching what customFromJSON reads back.
        JSONObject jo = new JSONObject();
        jo.put(JSON_FRACTAL_ID, fractalId);
        jo.put(JSON_DEFINITION_TYPE, definitionType.toString());
        jo.put(JSON_NAME, name);
        jo.put(JSON_DESCRIPTION, description);
        jo.put(JSON_SMOOTH_TYPE, smoothType.toString());
        jo.put(JSON_ESCAPE_TYPE, escapeType.toString());
        if ( definitionType == DefinitionType.SIMPLE ) {
            jo.put(JSON_SEED, z0Expression);
            jo.put(JSON_FRACTAL_EXPRESSION, fractalExpression);
        } else {
            jo.put(JSON_INIT_CODE, initSourceCode);
            jo.put(JSON_ITERATION_CODE, iterationSourceCode);
            jo.put(JSON_FINALIZE_CODE, finalizeSourceCode);
        }
        jo.put(JSON_PARAMETERS, Parameter.serializeParameters(parameters));
        return jo;
    }

    public static Fractal customFromJSON(JSONObject jo) throws JSONException {
        // valueOf throws IllegalArgumentException on an unknown enum name, and getString throws
        // JSONException on a missing key.
        DefinitionType definitionType = DefinitionType.valueOf(jo.getString(JSON_DEFINITION_TYPE));
        // Type is always CUSTOM, so the constructor sets default zoom 1.0 and disables long
        // doubles. Zoom limits, Julia settings and premium mode are not stored and keep their
        // defaults.
        Fractal f = new Fractal(Type.CUSTOM, definitionType, jo.getInt(JSON_FRACTAL_ID), jo.getString(JSON_NAME), jo.getString(JSON_DESCRIPTION));
        f.escapeType = EscapeType.valueOf(jo.getString(JSON_ESCAPE_TYPE));
        f.smoothType = SmoothType.valueOf(jo.getString(JSON_SMOOTH_TYPE));
        if ( definitionType == DefinitionType.SIMPLE ) {
            f.z0Expression = jo.getString(JSON_SEED);
            f.fractalExpression = jo.getString(JSON_FRACTAL_EXPRESSION);
        } else {
            f.initSourceCode = jo.getString(JSON_INIT_CODE);
            f.iterationSourceCode = jo.getString(JSON_ITERATION_CODE);
            f.finalizeSourceCode = jo.getString(JSON_FINALIZE_CODE);
        }
        f.parameters = Parameter.deserializeParameters(jo.getString(JSON_PARAMETERS));
        return f;
    }
}
