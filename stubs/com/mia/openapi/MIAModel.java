// Stand-in for the host tool's API, which no registry serves: only what this plug-in uses.
package com.mia.openapi;

public interface MIAModel {
}
