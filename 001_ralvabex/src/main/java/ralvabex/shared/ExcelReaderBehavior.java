/*
 * Turns the first sheet of the xls workbook named by the "input" parameter into belief statements.
 * The first row supplies attribute names. Each later row that exists becomes a resource
 * "ws<millis>_<row>", tied to the file by a "Row" statement, plus one statement per named column
 * holding that cell's text. Any exception prints its trace and marks the behaviour unsuccessful,
 * and beliefs already added stay in place.
 */
package ralvabex.shared;

import java.io.FileInputStream;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import ralvabex.core.ReusableAtomicBehavior;
import ralvabex.core.SemanticStatement;

/**
 * Reads Excel (xls) files
 */


public class ExcelReaderBehavior extends ReusableAtomicBehavior
{
  /**
   * Numeric and formula cells are read as numbers and rendered by Double, so 3 becomes "3.0";
   * other cells are read as strings, and a missing cell yields null.
   */
  private String getValue(HSSFCell cell)
  {
    if (cell == null)
      return null;
    int type = cell.getCellType();
    String strVal;

    if (type == HSSFCell.CELL_TYPE_NUMERIC || type == HSSFCell.CELL_TYPE_FORMULA)
      strVal = new Double(cell.getNumericCellValue()).toString();
    else
      strVal = cell.getStringCellValue();

    return strVal;
  }

  public void action()
  {
    String inputFile = getParameterValue("input");
    // Throws if the parameter is missing
    inputFile.equals("");
    try
    {
      HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(inputFile));
      HSSFSheet s = wb.getSheetAt(0);

      // This is the zero-based index of the last row, so the loop below runs up to it inclusive
      // and starts at 1 to skip the header row.
      int numRows = s.getLastRowNum();
      HSSFRow row = s.getRow(0);
      short attrCount = row.getLastCellNum();

      // Get attribute names
      String[] attrs = new String[attrCount];
      for (short j = 0; j < attrCount; j++)
      {
        HSSFCell cell = row.getCell(j);
        attrs[j] = getValue(cell);
      }

      // Create resource
      long uniq = System.currentTimeMillis();
      String resID = "ws" + uniq;

      for (int i = 1; i <= numRows; i++)
      {
        row = s.getRow(i);
        if (row == null)
          continue; // Skip blank rows
        String resEntry = resID + "_" + i;
        this.addBelief(new SemanticStatement(inputFile, "Row", resEntry));
        for (short j = 0; j < attrCount; j++)
        {
          if (attrs[j] == null)
            continue; // Skip blank attributes
          HSSFCell cell = row.getCell(j);
          String val = getValue(cell);
          if (val == null)
            val = "";
          this.addBelief(new SemanticStatement(resEntry, attrs[j], val));
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      success = false;
    }
  }

}
