// Stand-in for Matisse: GlideEngine, the Glide-backed ImageEngine.
package com.zhihu.matisse.engine.impl

import com.zhihu.matisse.engine.ImageEngine

class GlideEngine : ImageEngine
