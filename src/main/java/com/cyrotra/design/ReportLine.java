/*
 * A ReportBox subclass with only an empty constructor and no added behaviour.
 */
package com.cyrotra.design;

public class ReportLine extends ReportBox
{

  public ReportLine()
  {
  }

}
