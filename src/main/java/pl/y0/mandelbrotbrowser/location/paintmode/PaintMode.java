/*
 * Describes one paint mode, either built in (native or defined by script) or custom, whose
 * definition is either a simple expression aggregated per iteration or advanced init, iteration
 * and finalize code. Built-in modes are configured through the chainable package-private setters,
 * which each return this. compile() turns the current definition and parameters into a Program,
 * and getProgram() caches it in mProgram. copyDefinition and hasEquivalentDefinition copy and
 * compare definitions, while toJSON and customFromJSON write and read custom modes. The nested
 * AggregationType pairs a min, max or average Aggregation with a formula template and builds the
 * code snippets shown for each aggregation, with the smoothing lines dropped when SmoothType is
 * NO.
 */
package pl.y0.mandelbrotbrowser.location.paintmode;

import android.graphics.Bitmap;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

import pl.y0.mandelbrotbrowser.JSONShare;
import pl.y0.mandelbrotbrowser.location.AreaType;
import pl.y0.mandelbrotbrowser.location.PremiumMode;
import pl.y0.mandelbrotbrowser.location.param.Parameter;
import pl.y0.mandelbrotbrowser.mblan.DataType;
import pl.y0.mandelbrotbrowser.mblan.MbLanSyntaxErrorException;
import pl.y0.mandelbrotbrowser.mblan.Program;
import pl.y0.mandelbrotbrowser.tools.ScrollBar;

public class PaintMode implements JSONShare.JSONable {
	/**
	 * Key names shared by toJSON and customFromJSON; paintExpression is written only for SIMPLE
	 * definitions, and the three code keys only for the other definition types.
	 */
	private static final String JSON_ID = "id";
	private static final String JSON_DEFINITION_TYPE = "definitionType";
	private static final String JSON_NAME = "name";
	private static final String JSON_DESCRIPTION = "description";
	private static final String JSON_AGGREGATION_TYPE = "aggregationType";
	private static final String JSON_PAINT_EXPRESSION = "paintExpression";
	private static final String JSON_INIT_CODE = "initCode";
	private static final String JSON_ITERATION_CODE = "iterationCode";
	private static final String JSON_FINALIZE_CODE = "finalizeCode";
	private static final String JSON_PARAMETERS = "parameters";

	// common:
	
	public Type type;
	/**
	 * Decides which fields hold the definition: paintExpression for SIMPLE, the three source
	 * strings otherwise; createBuiltIn starts at NONE until a set*Definition call replaces it.
	 */
	public DefinitionType definitionType;
	public int id;
	public String name;
	public String description;
	
	public boolean isOrbitTrap = false;
	public boolean interiorSupport = true;
	public double paletteLengthMultiplier = 1;
	/**
	 * When true, getRenderScriptId returns id itself instead of a value derived from
	 * aggregationType.
	 */
	public boolean nativeImplementation = false;
	public SmoothType smoothType = SmoothType.YES;
	public AggregationType aggregationType;
	public LinkedList<Parameter> parameters = new LinkedList<Parameter>();

	// definition:
	
	public int orbitStart = 1;
	public String paintExpression;
	public String initSourceCode;
	public String iterationSourceCode;
	public String finalizeSourceCode;
	
	private PremiumMode mPremiumMode = PremiumMode.NO;
	
	/**
	 * Volatile so a bitmap stored by setThumbnailBitmap on one thread is visible to readers on
	 * another without locking.
	 */
	public volatile Bitmap exteriorThumbnailBitmap = null;
	public volatile Bitmap interiorThumbnailBitmap = null;
	RandomizeGroup randomizeGroup = RandomizeGroup.A;
	
	/**
	 * Filled by compile(); getProgram() returns it unchanged once set, so only an explicit
	 * compile() rebuilds it after the definition changes.
	 */
	Program mProgram = null;
	
	public boolean changed = false;


	static PaintMode createBuiltIn(int id, boolean nativeImplementation, String name, String description) {
		PaintMode paintMode = new PaintMode(Type.BUILTIN, DefinitionType.NONE, id, name, description);
		paintMode.nativeImplementation = nativeImplementation;
		return paintMode;
	}

	public PaintMode(Type type, DefinitionType definitionType, int id, String name, String description) {
		this.type = type;
		this.definitionType = definitionType;
		this.id = id;
		this.name = name;
		this.description = description;
	}

	/**
	 * Copies identity and definition only; premium mode, thumbnails, randomize group, interior
	 * support, palette multiplier and isOrbitTrap keep their defaults, and mProgram starts null so
	 * the copy compiles its own Program.
	 */
	public PaintMode(PaintMode paintMode) {
		this.id = paintMode.id;
		this.type = paintMode.type;
		this.definitionType = paintMode.definitionType;
		this.nativeImplementation = paintMode.nativeImplementation;
		this.name = paintMode.name;
		this.description = paintMode.description;
		this.copyDefinition(paintMode);
	}

	public boolean isPremium() {
		return mPremiumMode.isPremium();
	}
	
	public PremiumMode getPremiumMode() {
		return mPremiumMode;
	}
	
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Three cases. Equal definition types copy every definition field. A SIMPLE source into an
	 * ADVANCED target turns the expression into iteration code through
	 * Program.convertFormulaToAssignment("value", ...) and leaves init and finalize code
	 * untouched. Any other pairing, such as ADVANCED into SIMPLE or anything involving NONE,
	 * throws RuntimeException.
	 */
	void copyDefinition(PaintMode paintMode) {
		this.smoothType = paintMode.smoothType;
		this.aggregationType = paintMode.aggregationType;
		if (this.definitionType == paintMode.definitionType) {
			this.orbitStart = paintMode.orbitStart;
			this.paintExpression = paintMode.paintExpression;
			this.initSourceCode = paintMode.initSourceCode;
			this.iterationSourceCode = paintMode.iterationSourceCode;
			this.finalizeSourceCode = paintMode.finalizeSourceCode;
		} else if (this.definitionType == DefinitionType.ADVANCED & paintMode.definitionType == DefinitionType.SIMPLE) {
			this.iterationSourceCode = Program.convertFormulaToAssignment("value", paintMode.paintExpression);
		} else {
			throw new RuntimeException("Illegal PaintMode.copyDefinition call");
		}
		// A fresh list of Parameter copies, so edits to this mode's parameters never reach the
		// source mode; SQRT scales are turned into LINEAR on the way.
		this.parameters = new LinkedList<Parameter>();
		for (Parameter parameter : paintMode.parameters) {
			Parameter parameterCopy = new Parameter(parameter);
			if (parameterCopy.scaleType == ScrollBar.ScaleType.SQRT) 
				parameterCopy.scaleType = ScrollBar.ScaleType.LINEAR;
			this.parameters.add(parameterCopy);
		}
	}
	
	/**
	 * Compares definition type, aggregation type, parameters and the definition strings, but
	 * ignores smoothType, orbitStart, name and description. The strings of this mode must be
	 * non-null, since equals is called on them.
	 */
	boolean hasEquivalentDefinition(PaintMode paintMode) {
		if (this.definitionType != paintMode.definitionType) return false;
		if (this.aggregationType != paintMode.aggregationType) return false;
		if (!Parameter.areParameterListsEquivalent(this.parameters, paintMode.parameters)) return false;
		if (this.definitionType == DefinitionType.SIMPLE) {
			if (!this.paintExpression.equals(paintMode.paintExpression)) return false;
		} else {
			if (!this.initSourceCode.equals(paintMode.initSourceCode)) return false;
			if (!this.iterationSourceCode.equals(paintMode.iterationSourceCode)) return false;
			if (!this.finalizeSourceCode.equals(paintMode.finalizeSourceCode)) return false;
		}
		return true;
	}

	/**
	 * Returns this so built-in definitions can chain several calls.
	 */
	PaintMode addParameter(Parameter parameter) {
		this.parameters.add(parameter);
		return this;
	}

	/**
	 * Appends five parameters: Skip, Range, Trap order, Curvature and Color drift. Only Skip takes
	 * its third setRange argument from iterationLimit. Skip and Range also use a base-10
	 * logarithmic scale and are marked as depending on the iteration limit. isOrbitTrap is left
	 * unchanged.
	 */
	PaintMode addOrbitTrapCommonParameters(int iterationLimit) {
		return addParameter(
				new Parameter(DataType.INT, "sk", "Skip")
					.setRange(0, 100000, iterationLimit)
					.setIterationLimitDependency()
					.setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10))
			.addParameter(
				new Parameter(DataType.INT, "rn", "Range")
					.setRange(1, 100000, 100000)
					.setIterationLimitDependency()
					.setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10))
			.addParameter(
				new Parameter(DataType.DOUBLE, "to", "Trap order")
					.setRange(-1.0, 1.0, -1.0)
					.setPrecision(3))
			.addParameter(
				new Parameter(DataType.DOUBLE, "tc", "Curvature")
					.setRange(0.0, 2.0, 1.0)
					.setPrecision(3))
			.addParameter(
				new Parameter(DataType.DOUBLE, "cd", "Color drift")
					.setRange(-2.0, 2.0, 0.0)
					.setPrecision(3));
	}
	
	/**
	 * Switches to a SIMPLE definition without clearing advanced source fields or the cached
	 * Program.
	 */
	PaintMode setSimpleDefinition(AggregationType aggregationType, String paintExpression) {
		this.definitionType = DefinitionType.SIMPLE;
		this.aggregationType = aggregationType;
		this.paintExpression = paintExpression;
		return this;
	}
	
	/**
	 * Switches to an ADVANCED definition; paintExpression and any cached Program stay as they
	 * were.
	 */
	PaintMode setAdvancedDefinition(AggregationType aggregationType, String initSourceCode, String iterationSourceCode, String finalizeSourceCode) {
		this.definitionType = DefinitionType.ADVANCED;
		this.aggregationType = aggregationType;
		this.initSourceCode = initSourceCode;
		this.iterationSourceCode = iterationSourceCode;
		this.finalizeSourceCode = finalizeSourceCode;
		return this;
	}

	PaintMode setPremiumMode(PremiumMode premiumMode) {
		mPremiumMode = premiumMode;
		return this;
	}
	
	PaintMode noInteriorSupport() {
		interiorSupport = false;
		return this;
	}
	
	PaintMode setPaletteLengthMultiplier(double paletteLengthMultiplier) {
		this.paletteLengthMultiplier = paletteLengthMultiplier;
		return this;
	}

	PaintMode setRandomizeGroup(RandomizeGroup randomizeGroup) {
		this.randomizeGroup = randomizeGroup;
		return this;
	}


	/**
	 * Native modes return their own id, and script modes return the negated aggregation id. For
	 * example, a script mode with AVG_LOG gives -13.
	 */
	public int getRenderScriptId() {
		if (nativeImplementation)
			return id;
		else
			return -aggregationType.renderScriptId;
	}
	
	/**
	 * Compiles on first use; a syntax error here is rethrown as an unchecked RuntimeException, so
	 * callers that must handle bad source should call compile() directly.
	 */
	public Program getProgram() {
		if (mProgram == null) {
			try {
				compile();
			} catch (MbLanSyntaxErrorException e) {
				throw new RuntimeException(String.format("Unexpected paint mode compilation error: %s", e.getMessage()));
			}
		}
		return mProgram;
	}
	
	/**
	 * SIMPLE builds a simple program with orbitStart; every other definition type, NONE included,
	 * takes the advanced branch.
	 */
	void compile() throws MbLanSyntaxErrorException {
		if (definitionType == DefinitionType.SIMPLE)
			mProgram = Program.createSimplePaintMode(
					orbitStart, paintExpression, parameters);
		else
			mProgram = Program.createAdvancedPaintMode(
					initSourceCode, iterationSourceCode, finalizeSourceCode, parameters);
	}


	/**
	 * Built-ins return the stored text, and custom modes build one from the definition. SIMPLE
	 * with MIN_LOG and expression " z " gives "MIN(log abs(z))". ADVANCED with MAX_ATAN and
	 * iteration code "a=1;\nvalue=a;" gives "MAX(atan(value)) {a=1; value=a;}". ADVANCED with
	 * CUSTOM gives "{iteration} finalize" with newlines flattened, and NONE gives "".
	 */
	public String getDescription() {
		if (this.type == Type.BUILTIN) {
			return description;
		} else {
			String result = "";
			switch (this.definitionType) {
				case SIMPLE:
					result = String.format(
							"%s(%s)", 
							this.aggregationType.aggregation,
							String.format(this.aggregationType.formula, this.paintExpression.trim()));
					break;
				case ADVANCED:
					if (this.aggregationType != AggregationType.CUSTOM)
						result = String.format(
								"%s(%s) {%s}", 
								this.aggregationType.aggregation, 
								String.format(this.aggregationType.formula, "value"),
								this.iterationSourceCode.replace('\n', ' ').trim());
					else
						result = String.format(
								"{%s} %s", 
								this.iterationSourceCode.replace('\n', ' ').trim(),
								this.finalizeSourceCode.replace('\n', ' ').trim());
					break;
			}
			return result;
		}
	}
	
	/**
	 * Any area type other than INTERIOR maps to the exterior bitmap.
	 */
	public Bitmap getThumbnailBitmap(AreaType areaType) {
		return areaType == AreaType.INTERIOR ? interiorThumbnailBitmap : exteriorThumbnailBitmap;
	}

	public void setThumbnailBitmap(AreaType areaType, Bitmap bitmap) {
		if (areaType == AreaType.INTERIOR)
			interiorThumbnailBitmap = bitmap;
		else 
			exteriorThumbnailBitmap = bitmap;
	}


	/**
	 * Serialization to JSON
	 */

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jobject = new JSONObject();

		jobject.put(JSON_ID, this.id);
		jobject.put(JSON_DEFINITION_TYPE, this.definitionType.toString());
		jobject.put(JSON_NAME, this.name);
		jobject.put(JSON_DESCRIPTION, this.description);
		jobject.put(JSON_AGGREGATION_TYPE, this.aggregationType.toString());
		if (this.definitionType == DefinitionType.SIMPLE)
			jobject.put(JSON_PAINT_EXPRESSION, this.paintExpression);
		else {
			jobject.put(JSON_INIT_CODE, this.initSourceCode);
			jobject.put(JSON_ITERATION_CODE, this.iterationSourceCode);
			jobject.put(JSON_FINALIZE_CODE, this.finalizeSourceCode);
		}
		jobject.put(JSON_PARAMETERS, Parameter.serializeParameters(this.parameters));

		return jobject;
	}

	/**
	 * Always yields a CUSTOM mode. Any missing key makes org.json throw JSONException, and an
	 * unknown enum name makes valueOf throw IllegalArgumentException. Parameters are read back as
	 * the string that Parameter.serializeParameters produced.
	 */
	public static PaintMode customFromJSON(JSONObject jobject) throws JSONException {
		DefinitionType definitionType =  DefinitionType.valueOf(jobject.getString(JSON_DEFINITION_TYPE));
		PaintMode paintMode = new PaintMode(Type.CUSTOM, definitionType, 
				jobject.getInt(JSON_ID), jobject.getString(JSON_NAME), jobject.getString(JSON_DESCRIPTION));
		
		paintMode.aggregationType = AggregationType.valueOf(jobject.getString(JSON_AGGREGATION_TYPE));
		if (definitionType == DefinitionType.SIMPLE) {
			paintMode.paintExpression = jobject.getString(JSON_PAINT_EXPRESSION);
		} else {
			paintMode.initSourceCode = jobject.getString(JSON_INIT_CODE);
			paintMode.iterationSourceCode = jobject.getString(JSON_ITERATION_CODE);
			paintMode.finalizeSourceCode = jobject.getString(JSON_FINALIZE_CODE);
		}
		paintMode.parameters = Parameter.deserializeParameters(jobject.getString(JSON_PARAMETERS));
		
		return paintMode;
	}


	public enum Type {
		BUILTIN,
		CUSTOM
	}

	public enum DefinitionType {
		SIMPLE,
		ADVANCED,
		NONE
	}

	/**
	 * Code templates for each aggregation. Init sets aggr to its starting value, the iteration
	 * step keeps prev_aggr and then updates aggr, and finalize turns the result into value. For
	 * AVG with n = 10 and start = 2, count is 8, so value is aggr / 8 without smoothing; with
	 * smoothing it blends aggr / 8 with prev_aggr / 7 by the smooth weight.
	 */
	public enum Aggregation {
		MIN(
			"aggr = 1e+300;\nprev_aggr = 0;",
			"prev_aggr = aggr;\naggr = min(aggr, %s);", 
			"value = smooth * (start < n ? aggr : 0) + (1 - smooth) *  prev_aggr;",
			"value = (start < n ? aggr : 0);"
		),
		MAX(
			"aggr = -1e+300;\nprev_aggr = 0;",
			"prev_aggr = aggr;\naggr = max(aggr, %s);", 
			"value = smooth * (start < n ? aggr : 0) + (1 - smooth) *  prev_aggr;",
			"value = (start < n ? aggr : 0);"
		),
		AVG(
			"aggr = 0;\nprev_aggr = 0;",
			"prev_aggr = aggr;\naggr = aggr + %s;", 
			"count = n - start;\nvalue = smooth * (count > 0 ? aggr / count : 0) + (1 - smooth) * (count > 1 ? prev_aggr / (count - 1) : 0);",
			"count = n - start;\nvalue = (count > 0 ? aggr / count : 0);"
		);

		/**
		 * aggrLabel holds one %s, filled with the AggregationType formula applied to "value".
		 */
		public String initLabel;
		public String aggrLabel;
		public String finalizeLabelSmooth;
		public String finalizeLabelNoSmooth;

		Aggregation(String initLabel, String aggrLabel, String finalizeLabelSmooth, String finalizeLabelNoSmooth) {
			this.initLabel = initLabel;
			this.aggrLabel = aggrLabel;
			this.finalizeLabelSmooth = finalizeLabelSmooth;
			this.finalizeLabelNoSmooth = finalizeLabelNoSmooth;
		}
	}

	/**
	 * Each constant pairs an aggregation with a render script id and a formula holding one %s.
	 * CUSTOM has an empty formula, and every label method returns "" for it.
	 */
	public enum AggregationType {
		CUSTOM(Aggregation.AVG, 1, ""),
		AVG(Aggregation.AVG, 4, "%s"),
		AVG_1X(Aggregation.AVG, 7, "1 / (1 + abs(%s))"),
		AVG_ATAN(Aggregation.AVG, 10, "atan(%s)"),
		AVG_ATAN2(Aggregation.AVG, 16, "abs atan(%s)"),
		AVG_LOG(Aggregation.AVG, 13, "log abs(%s)"),
		AVG_LOG2(Aggregation.AVG, 14, "abs log abs(%s)"),
		MIN(Aggregation.MIN, 2, "%s"),
		MIN_1X(Aggregation.MIN, 5, "1 / (1 + abs(%s))"),
		MIN_ATAN(Aggregation.MIN, 8, "atan(%s)"),
		MIN_ATAN2(Aggregation.MIN, 17, "abs atan(%s)"),
		MIN_LOG(Aggregation.MIN, 11, "log abs(%s)"),
		MIN_LOG2(Aggregation.MIN, 15, "abs log abs(%s)"),
		MAX(Aggregation.MAX, 3, "%s"),
		MAX_1X(Aggregation.MAX, 6, "1 / (1 + abs(%s))"),
		MAX_ATAN(Aggregation.MAX, 9, "atan(%s)"),
		MAX_ATAN2(Aggregation.MAX, 19, "abs atan(%s)"),
		MAX_LOG(Aggregation.MAX, 12, "log abs(%s)"),
		MAX_LOG2(Aggregation.MAX, 18, "abs log abs(%s)");

		private String formula;
		Aggregation aggregation;
		public int renderScriptId;

		AggregationType(Aggregation aggregation, int renderScriptId, String formula) {
			this.aggregation = aggregation;
			this.renderScriptId = renderScriptId;
			this.formula = formula;
		}

		/**
		 * Linear scan over values(); for example ordinal 2 gives AVG_1X, and an ordinal outside
		 * the range throws.
		 */
		public static AggregationType fromOrdinal(int ordinal) {
			for (AggregationType aggregationType : AggregationType.values()) 
				if (aggregationType.ordinal() == ordinal)
					return aggregationType;
			throw new RuntimeException("Unexpected PaintMode.AggregationType ordinal");
		}

		/**
		 * Semicolon-joined descriptions in declaration order. Without CUSTOM the list starts
		 * "AVG(value);AVG(1 / (1 + abs(value)))", so spinner positions sit one below ordinals.
		 */
		public static String getSpinnerNames(boolean withCustom) {
			StringBuilder sb = new StringBuilder();
			for (AggregationType type : AggregationType.values()) {
				if (type == AggregationType.CUSTOM && !withCustom) continue;
				if (sb.length() > 0) sb.append(";");
				sb.append(type.getDescription());
			}
			return sb.toString();
		}

		/**
		 * For example MIN_ATAN gives "MIN(atan(value))"; the aggregation is printed by its enum
		 * name.
		 */
		public String getDescription() {
			if (this == AggregationType.CUSTOM)
				return "CUSTOM";
			else
				return String.format(
						"%s(%s)", aggregation,
						String.format(formula, "value"));
		}

		/**
		 * Without smoothing the last line is dropped, so MIN gives just "aggr = 1e+300;" and
		 * prev_aggr is never set up.
		 */
		public String getInitAggrLabel(SmoothType smoothType) {
			if (this == AggregationType.CUSTOM)
				return "";
			else
				return smoothType == SmoothType.YES ? 
						aggregation.initLabel :
						aggregation.initLabel.substring(0, aggregation.initLabel.lastIndexOf('\n'));
		}

		/**
		 * Without smoothing only the last line is kept; for example MAX_1X gives "aggr = max(aggr,
		 * 1 / (1 + abs(value)));" and skips saving prev_aggr.
		 */
		public String getAggrLabel(SmoothType smoothType) {
			if (this == AggregationType.CUSTOM)
				return "";
			else {
				String result = String.format(aggregation.aggrLabel, String.format(formula, "value"));
				return smoothType == SmoothType.YES ? 
						result : 
						result.substring(result.lastIndexOf('\n') + 1);
			}
		}
		
		/**
		 * Smooth finalize code reads prev_aggr, which matches the init and iteration labels only
		 * when all three use the same SmoothType.
		 */
		public String getFinalizeLabel(SmoothType smoothType) {
			if (this == AggregationType.CUSTOM)
				return "";
			else
				return smoothType == SmoothType.YES ? 
						aggregation.finalizeLabelSmooth : 
						aggregation.finalizeLabelNoSmooth;
		}
}

	public enum SmoothType {
		YES,
		NO;

		/**
		 * YES is ordinal 0 and NO is ordinal 1; any other value throws.
		 */
		public static SmoothType fromOrdinal(int ordinal) {
			for (SmoothType smoothType : SmoothType.values()) 
				if (smoothType.ordinal() == ordinal)
					return smoothType;
			throw new RuntimeException("Unexpected PaintMode.SmoothType ordinal");
		}
	}

	/**
	 * Integer weights per group, 13 in total; new paint modes default to group A, weight 6.
	 */
	public enum RandomizeGroup {
		A(6), B(4), C(2), D(1);
		public int weight;
		RandomizeGroup(int weight) {
			this.weight = weight;
		}
	}
}
