/*
 * An empty subclass of BaseReportDesign that adds no members of its own.
 */
package com.cyrotra.design;

public class ReportDesign extends BaseReportDesign
{
}
