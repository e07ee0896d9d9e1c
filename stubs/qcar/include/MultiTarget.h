// Stand-in engine header: its declarations are in QCAR.h.
#include "QCAR.h"
