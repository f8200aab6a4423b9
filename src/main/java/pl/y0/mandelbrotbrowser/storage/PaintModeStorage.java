/*
 * Flattens a PaintMode into a row object with one public field per column, and rebuilds a
 * PaintMode from such a row. The parameter list is packed to a single string on the way in and
 * unpacked on the way out. insertAll converts a whole collection before passing it to the paint
 * mode DAO as one batch.
 */
package pl.y0.mandelbrotbrowser.storage;

import java.util.Collection;
import java.util.LinkedList;

import pl.y0.mandelbrotbrowser.location.paintmode.PaintMode;
import pl.y0.mandelbrotbrowser.location.param.Parameter;

public class PaintModeStorage {
    public int paintModeId;
    public String name;
    public PaintMode.DefinitionType definitionType;
    public PaintMode.AggregationType aggregationType;
    public PaintMode.SmoothType smoothType;
    public int orbitStart;
    public String paintExpression;
    public String initSourceCode;
    public String iterationSourceCode;
    public String finalizeCode;
    public String packedParameters;

    /**
     * No-argument constructor used when reading rows; each field keeps its default until the
     * reader sets it.
     */
    public PaintModeStorage(){ }

    public PaintModeStorage(PaintMode paintMode) {
        // Copies the PaintMode field by field; note that finalizeSourceCode is stored in
        // finalizeCode.
        this.paintModeId = paintMode.id;
        this.name = paintMode.name;
        this.definitionType = paintMode.definitionType;
        this.aggregationType = paintMode.aggregationType;
        this.smoothType = paintMode.smoothType;
        this.orbitStart = paintMode.orbitStart;
        this.paintExpression = paintMode.paintExpression;
        this.initSourceCode = paintMode.initSourceCode;
        this.iterationSourceCode = paintMode.iterationSourceCode;
        this.finalizeCode = paintMode.finalizeSourceCode;
        // An empty parameter list is stored as an empty string instead of being passed to
        // Parameter.serializeParameters.
        this.packedParameters = paintMode.parameters.size() == 0 ? "" : Parameter.serializeParameters(paintMode.parameters);
    }

    /**
     * Reverses the storage transformation operation by creating a PaintMode instance
     */
    public PaintMode getData(){
        // Every restored mode is typed CUSTOM regardless of how it was created.
        PaintMode ret = new PaintMode(PaintMode.Type.CUSTOM, definitionType, paintModeId, name,"");
        // Id, name and definition type go in through the constructor; the remaining fields are
        // copied one by one.
        ret.aggregationType = aggregationType;
        ret.smoothType = smoothType;
        ret.orbitStart = orbitStart;
        ret.paintExpression = paintExpression;
        ret.initSourceCode = initSourceCode;
        ret.iterationSourceCode = iterationSourceCode;
        ret.finalizeSourceCode = finalizeCode;
        // Undoes the constructor's packing: an empty packed string gives a new empty LinkedList,
        // and anything else is unpacked by Parameter.deserializeParameters.
        if(packedParameters.equals("")){
            ret.parameters = new LinkedList<>();
        }else {
            ret.parameters = Parameter.deserializeParameters(packedParameters);
        }
        return ret;
    }

    /**
     * Converts every paint mode first, then writes them in one DAO batch, so a failure stores
     * none of them.
     */
    public static void insertAll(final Collection<PaintMode> paintModes){
        LinkedList<PaintModeStorage> storages = new LinkedList<>();
        for(PaintMode paintMode : paintModes){
            storages.add(new PaintModeStorage(paintMode));
        }
        // Depends on DbManager.mbDatabase already being set up when this is called.
        DbManager.mbDatabase.paintModeDao().insertAll(storages);
    }
}
