// Stand-in for Matisse: ImageEngine, the thumbnail loader handed to the picker (the platform picker
// used here draws its own thumbnails, so no members are needed).
package com.zhihu.matisse.engine

interface ImageEngine
