// Shared by every effect program.
vec4 effectsPosition()
{
    return ftransform();
}
