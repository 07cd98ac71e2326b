/*
 * Hands out the available back-face connectors of a list of patch panels, one per call, in order:
 * panel by panel, then row by row, then column by column. The cursor kept in pIndex, rIndex and
 * cIndex carries over between calls, so each connector is returned once, and null signals that all
 * panels are exhausted. The rows, columns and availability array of a panel are loaded only when
 * the cursor moves onto a different panel.
 */
package com.dalvevan.vfd;

import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.model.BoundConnector;
import com.dalvevan.vfd.entity.model.JunctionConnector;
import com.dalvevan.vfd.entity.model.PatchPanelModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class PatchPanelConnectorPoolByRow implements PatchPanelConnectorPool {

    static final Logger log = Logger.getLogger(PatchPanelConnectorPoolByRow.class);

    List<PatchPanel> patchPanels;
    /**
     * The cursor: panel index, row index, and the column of the connector returned last.
     */
    int pIndex;
    int rIndex;
    int cIndex;
    int numPanels;
    int numRows;
    int numCols;
    PatchPanel panel;
    /**
     * Indexed [row][column] and expected to cover the model's numRows by numCols; a null entry
     * marks a connector that is not available.
     */
    JunctionConnector[][] avail;

    public PatchPanelConnectorPoolByRow(List<PatchPanel> patchPanels)
    {
        this.patchPanels = patchPanels;
        this.numPanels = patchPanels.size();
        this.pIndex = 0;
        this.rIndex = 0;
        this.cIndex = -1; //Start negative so iteration increment will position us correct
        log.debug("Creating PPCP: numPanels(" + Integer.toString(numPanels) + ")");
    }
    
    @Override
    public BoundConnector nextConnector() {

        // Steps past the connector returned last; on the first call -1 becomes 0, so [0][0] is
        // checked first.
        cIndex++;

        if (log.isDebugEnabled())
        {
            log.debug("Trying to get nextConnector");
            log.debug("cIndex: " + Integer.toString(cIndex));
            log.debug("rIndex: " + Integer.toString(rIndex));
            log.debug("pIndex: " + Integer.toString(pIndex));
        }

        while (pIndex < numPanels)
        {
            // Reloads panel data only when pIndex has moved to a different panel, so repeated
            // calls on the same panel reuse the loaded array.
            preparePanelData();

            while (rIndex < numRows)
            {
                while (cIndex < numCols)
                {
                    if (avail[rIndex][cIndex] != null)
                    {
                        log.debug("returning new BC @ "+Integer.toString(rIndex)+","+Integer.toString(cIndex)+"!");
                        return new BoundConnector(panel, avail[rIndex][cIndex]);
                    }
                    cIndex++;
                }
                rIndex++;
                // A new row starts at column 0, so after [0][numCols-1] the search continues at
                // [1][0].
                cIndex = 0;
            }
            pIndex++;
            // The next panel starts again at row 0, column 0.
            cIndex = 0;
            rIndex = 0;
        }
        // Once pIndex reaches numPanels, this and every later call returns null; an empty list
        // returns null on the first call.
        return null;
    }

    private void preparePanelData()
    {
        //Lazy load the data associated with each patch panel
        if ((panel == null) || (!panel.equals(patchPanels.get(pIndex))))
        {
            panel = patchPanels.get(pIndex);
            PatchPanelModel m = (PatchPanelModel) panel.getModel();
            numRows = m.getNumRows();
            numCols = m.getNumColumns();
            // Only the back face is searched.
            avail = panel.getAvailableConnectorArray(Face.BACK);
            if (log.isDebugEnabled())
            {
                if (panel == null)
                {
                    log.debug("preparePanelData: panel was null");
                }
                else
                {
                    log.debug("preparePanelData: panel = pIndex");
                }
                log.debug("cIndex: " + Integer.toString(cIndex));
                log.debug("rIndex: " + Integer.toString(rIndex));
                log.debug("pIndex: " + Integer.toString(pIndex));
                log.debug("new panel: " + panel.getName());
                log.debug("panel model: " + m.getName());
                log.debug("numRows: " + Integer.toString(numRows));
                log.debug("numCols: " + Integer.toString(numCols));
                log.debug("avail: " + Integer.toString(avail.length));
            }
        }
    }
    
    @Override
    public Set<PatchPanel> getPatchPanels() {
        // A new set built from the list, so duplicate panels collapse and changes to the result do
        // not reach the pool.
        return new HashSet<PatchPanel>(patchPanels);
    }
}
