/*
 * Maps a Fractal definition to and from one row of the Room table FractalStorage, keyed by the
 * fractal name. The constructor that takes a Fractal flattens its fields and turns its parameter
 * list into one string. getData rebuilds a CUSTOM Fractal from a row. insertAll converts a batch
 * and passes it to the fractal DAO reached through DbManager.mbDatabase.
 */
package pl.y0.mandelbrotbrowser.storage;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import pl.y0.mandelbrotbrowser.location.fractal.Fractal;
import pl.y0.mandelbrotbrowser.location.param.Parameter;

@Entity(tableName = "FractalStorage")
public class FractalStorage {

    /**
     * The name is the primary key, so two fractals with the same name cannot both be stored.
     */
    @NonNull
    @PrimaryKey()
    @ColumnInfo(name = "name")
    public String name;
    @ColumnInfo(name = "definition_type")
    public Fractal.DefinitionType definitionType;
    @ColumnInfo(name = "fractal_id")
    public int fractalId;
    @ColumnInfo(name = "escape_type")
    public Fractal.EscapeType escapeType;
    @ColumnInfo(name = "smooth_type")
    public Fractal.SmoothType smoothType;
    /**
     * Holds the output of Parameter.serializeParameters, or an empty string when the fractal has
     * no parameters.
     */
    @ColumnInfo(name = "packed_parameters")
    public String packedParameters;

    @ColumnInfo(name = "z0")
    public String z0Expression;
    @ColumnInfo(name = "bailout")
    public String bailoutExpression;
    @ColumnInfo(name = "exponent")
    public String exponentExpression;
    @ColumnInfo(name = "fractal")
    public String fractalExpression;
    @ColumnInfo(name = "init_code")
    public String initSourceCode;
    @ColumnInfo(name = "iteration_code")
    public String iterationSourceCode;
    @ColumnInfo(name = "smooth_code")
    public String smoothSourceCode;

    /**
     * Room calls this when it reads rows, then sets each column field directly.
     */
    public FractalStorage() {

    }

    /**
     * Copies every field of the Fractal, storing finalizeSourceCode under smooth_code. An empty
     * parameter list is written as an empty string instead of being serialized.
     */
    @Ignore
    public FractalStorage(Fractal data) {
        fractalId = data.fractalId;
        name = data.name;
        definitionType = data.definitionType;
        escapeType = data.escapeType;
        smoothType = data.smoothType;

        z0Expression = data.z0Expression;
        bailoutExpression = data.bailoutExpression;
        exponentExpression = data.exponentExpression;
        fractalExpression = data.fractalExpression;

        initSourceCode = data.initSourceCode;
        iterationSourceCode = data.iterationSourceCode;
        smoothSourceCode = data.finalizeSourceCode;

        packedParameters = data.parameters.size() == 0 ? "" : Parameter.serializeParameters(data.parameters);
    }

    @Ignore
    public Fractal getData() {

        // Every rebuilt fractal gets type CUSTOM, whatever type it had when it was saved.
        Fractal data = new Fractal(Fractal.Type.CUSTOM, definitionType, fractalId, name, "");

        data.escapeType = escapeType;

        data.smoothType = smoothType;
        // A stored NONE comes back as CUSTOM, so a save and load round trip does not keep NONE.
        if(data.smoothType == Fractal.SmoothType.NONE) {
            data.smoothType = Fractal.SmoothType.CUSTOM;
        }

        data.z0Expression = z0Expression;
        data.bailoutExpression = bailoutExpression;
        data.exponentExpression = exponentExpression;
        data.fractalExpression = fractalExpression;

        data.initSourceCode = initSourceCode;
        data.iterationSourceCode = iterationSourceCode;
        data.finalizeSourceCode = smoothSourceCode;

        // An empty string is the no-parameters marker written by the constructor. It yields a
        // fresh empty list without calling the deserializer.
        if(packedParameters.equals("")) {
            data.parameters = new LinkedList<>();
        } else {
            data.parameters = Parameter.deserializeParameters(packedParameters);
        }

        return data;
    }

    /**
     * Converts every fractal first, then writes the whole list with a single DAO call.
     */
    @Ignore
    public static void insertAll(Collection<Fractal> fractal) {
        List<FractalStorage> fractalStorageList = new LinkedList<>();

        for(Fractal data : fractal) {
            fractalStorageList.add(new FractalStorage(data));
        }

        DbManager.mbDatabase.fractalDao().insertAll(fractalStorageList);
    }
}
