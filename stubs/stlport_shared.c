/* Empty stand-in for libstlport_shared.so, the shared C++ runtime that MainActivity loads before sch3. */
