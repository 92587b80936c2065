// Stand-in for the report of the com.golshadi.majid download library, which no registry serves:
// only the fields that this project reads.
package com.golshadi.majid.report;

public class ReportStructure {
    public boolean hintInstall;
    public String metadata;
}
